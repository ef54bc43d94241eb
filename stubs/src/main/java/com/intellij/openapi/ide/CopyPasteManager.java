// Stand-in for com.intellij.openapi.ide.CopyPasteManager: the system clipboard, or an in-process one without a display.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private final Clipboard clipboard = GraphicsEnvironment.isHeadless()
      ? new Clipboard("local") : Toolkit.getDefaultToolkit().getSystemClipboard();

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
    clipboard.setContents(content, null);
  }

  public Transferable getContents() {
    return clipboard.getContents(this);
  }

  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    try {
      Transferable content = getContents();
      return content != null && content.isDataFlavorSupported(flavor) ? (T) content.getTransferData(flavor) : null;
    } catch (Exception e) {
      return null;
    }
  }
}
