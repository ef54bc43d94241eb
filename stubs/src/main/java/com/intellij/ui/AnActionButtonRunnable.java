// Stand-in for com.intellij.ui.AnActionButtonRunnable: what a ToolbarDecorator add/remove/edit button runs.
package com.intellij.ui;

public interface AnActionButtonRunnable {
  void run(AnActionButton button);
}
