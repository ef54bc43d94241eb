/*
 * Opens the session management dialog for the project, preselecting the toolbar's current session
 * by its id when there is one.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ui.session.SessionManagementDialog;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class EditSessionAction extends SqlToolbarAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        SqlToolbar toolbar = getSqlToolbar(e);
        if (e.getProject() == null || toolbar == null) {
            return;
        }

        // With no session on the toolbar, null is passed as the id instead of calling getId on
        // null.
        new SessionManagementDialog(e.getProject(), toolbar.getSession() != null ? toolbar.getSession().getId() : null).show();
    }
}
