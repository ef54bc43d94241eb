// Stand-in for com.intellij.ui.AnActionButton: a ToolbarDecorator button action.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class AnActionButton extends AnAction {
  public AnActionButton(String text, Icon icon) {
    super(text, text, icon);
  }
}
