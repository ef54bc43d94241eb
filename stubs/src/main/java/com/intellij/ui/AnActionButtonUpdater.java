// Stand-in for com.intellij.ui.AnActionButtonUpdater: decides whether a ToolbarDecorator button is enabled.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

public interface AnActionButtonUpdater {
  boolean isEnabled(AnActionEvent e);
}
