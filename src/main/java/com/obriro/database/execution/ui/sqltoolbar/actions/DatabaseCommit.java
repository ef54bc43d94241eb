/*
 * Commits the transaction of the database session tied to the action event, through the project's
 * session manager. Without a project or a live session the action does nothing.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class DatabaseCommit extends CommitRollbackAction {

    private static final Logger LOG = Logger.getInstance(DatabaseCommit.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        DatabaseSession session = getSession(e);
        // A disposed session is skipped as well as a missing one, so a commit is only requested
        // for a session that is still in use.
        if (session == null || session.isDisposed()) {
            return;
        }

        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        try {
            sessionManager.commit(session);
        } catch (Exception ex) {
            LOG.warn("Failed to commit transaction", ex);
        }
    }
}
