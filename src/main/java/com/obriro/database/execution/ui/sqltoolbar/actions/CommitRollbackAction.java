/*
 * Base for the commit and rollback actions, giving them shared enablement and the session lookup
 * used across the toolbar. An action is enabled only for a connected, undisposed session in
 * manual-commit mode that the session manager does not report as busy.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.LocatorUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitRollbackAction extends BackgroundAction {


    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project the presentation is left unchanged.
        if (project == null) {
            return;
        }
        DatabaseSession session = getSession(e);
        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        e.getPresentation().setEnabled(session != null && session.isConnected() && !session.isDisposed() && !session.getConfig().getAutoCommit() && !sessionManager.isBusy(session));
    }

    /**
     * Checks the DATABASE_SESSION data key first, then falls back to the session of the SqlToolbar
     * stored on the event's file editor, and returns null if neither gives one.
     */
    public static @Nullable DatabaseSession getSession(@NotNull AnActionEvent e) {
        DatabaseSession session = e.getData(ExecutionKeys.DATABASE_SESSION);
        if (session == null) {
            final FileEditor fileEditor = LocatorUtil.getFileEditor(e);
            if (fileEditor != null) {
                SqlToolbar sqlEditorToolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
                if (sqlEditorToolbar != null) {
                    session = sqlEditorToolbar.getSession();
                }
            }
        }
        return session;
    }
}
