/*
 * Toolbar action that explains the SQL statement at the caret, delegating to ExplainAnalyzeHelper
 * with selected set to false.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ExplainAtCursor extends SqlToolbarAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ExplainAnalyzeHelper.actionPerformed(e, false);
  }
}
