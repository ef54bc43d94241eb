// Stand-in for the IntelliJ Platform's DocumentUtil. No undo stack in the host: the action just runs.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class DocumentUtil {
  private DocumentUtil() {
  }

  public static void writeInRunUndoTransparentAction(@NotNull Runnable runnable) {
    runnable.run();
  }
}
