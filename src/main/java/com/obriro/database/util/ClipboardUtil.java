package com.obriro.database.util;

import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text to and from the clipboard.
 */
public final class ClipboardUtil {
  private ClipboardUtil() {
  }

  public static void toClipboard(@Nullable String text) {
    if (text != null) {
      CopyPasteManager.getInstance().setContents(new StringSelection(text));
    }
  }

  /**
   * Copies the texts, one per line.
   */
  public static void toClipboard(@NotNull List<String> lines) {
    toClipboard(String.join("\n", lines));
  }

  /**
   * @return the clipboard text as rows of cells: rows split at line ends, cells at tabs (as spreadsheets copy them)
   */
  public static @NotNull List<String[]> getCellsValuesFromClipboard() {
    String text = CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
    List<String[]> rows = new ArrayList<>();
    if (text == null || text.isEmpty()) {
      return rows;
    }
    for (String line : text.split("\r?\n")) {
      rows.add(line.split("\t", -1));
    }
    return rows;
  }
}
