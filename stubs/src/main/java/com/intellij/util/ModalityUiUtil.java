// Stand-in for the IntelliJ Platform's ModalityUiUtil: runs on the Swing thread, now if already there.
package com.intellij.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Condition;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public final class ModalityUiUtil {
  private ModalityUiUtil() {
  }

  public static void invokeLaterIfNeeded(@NotNull ModalityState modalityState, @NotNull Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  /** Like {@link #invokeLaterIfNeeded(ModalityState, Runnable)}, but skipped once {@code expired} holds (e.g. the project is disposed). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void invokeLaterIfNeeded(@NotNull ModalityState modalityState, @NotNull Condition expired, @NotNull Runnable runnable) {
    invokeLaterIfNeeded(modalityState, () -> {
      if (!expired.value(null)) runnable.run();
    });
  }
}
