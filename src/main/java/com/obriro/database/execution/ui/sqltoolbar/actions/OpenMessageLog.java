/*
 * Opens the session console for the toolbar's current session. The action is visible only while a
 * toolbar with a session is present.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.util.ServiceWindowUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenMessageLog extends BackgroundAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    SqlToolbar toolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    // Without a project, toolbar or session, the action does nothing; update hides it in those
    // cases.
    if (project == null || toolbar == null || toolbar.getSession() == null) return;
    ServiceWindowUtil.openSessionConsole(project, toolbar.getSession());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    SqlToolbar toolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    boolean visible = toolbar != null && toolbar.getSession() != null;
    // Visibility is set before super.update, which may adjust the presentation further.
    e.getPresentation().setVisible(visible);
    super.update(e);
  }
}
