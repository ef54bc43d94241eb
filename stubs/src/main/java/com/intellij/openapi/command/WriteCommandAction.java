// Stand-in for the IntelliJ Platform's WriteCommandAction: runs the action at once (no undo stack here).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder();
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    runnable.run();
  }

  public static final class Builder {
    public Builder withName(String name) {
      return this;
    }

    public Builder withGlobalUndo() {
      return this;
    }

    public Builder shouldRecordActionForActiveDocument(boolean value) {
      return this;
    }

    public Builder withUndoConfirmationPolicy(UndoConfirmationPolicy policy) {
      return this;
    }

    public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E {
      return action.compute();
    }
  }
}
