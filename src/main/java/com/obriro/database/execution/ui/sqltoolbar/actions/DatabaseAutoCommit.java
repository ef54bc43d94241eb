/*
 * Switches auto-commit for the session found by CommitRollbackAction.getSession. The selected
 * state reads the auto-commit flag of the session config. A change builds a new
 * DatabaseSessionConfig with only that flag set and hands it to the session manager. update
 * enables the toggle only for a connected, undisposed session that is not busy.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionConfig;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class DatabaseAutoCommit extends ToggleAction {

    private final static Logger LOG = Logger.getInstance(DatabaseAutoCommit.class);

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
        DatabaseSession session = CommitRollbackAction.getSession(e);
        return session != null && session.getConfig().getAutoCommit();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean isSelected) {
        DatabaseSession session = CommitRollbackAction.getSession(e);
        Project project = e.getProject();
        // Without a session or project nothing changes.
        if (session == null || project == null) return;
        try {
            // A new config is built instead of editing session.getConfig(), and only auto-commit
            // is set on it.
            DatabaseSessionConfig config = new DatabaseSessionConfig();
            config.setAutoCommit(isSelected);
            DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
            // The session's current auto-connect setting is passed back to the manager before the
            // config is applied.
            sessionManager.setAutoConnect(session, session.getAutoConnect());
            sessionManager.configureSession(session, config);
        } catch (Exception ex) {
            // Failures are logged, not rethrown, so the toggle then shows whatever the session
            // config still holds.
            LOG.warn("Unexpected error, while set auto commit", ex);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        Project project = e.getProject();
        if (project == null) return;
        DatabaseSession session = CommitRollbackAction.getSession(e);
        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        e.getPresentation().setEnabled(session != null && !session.isDisposed() && session.isConnected() && !sessionManager.isBusy(session));
        // The text names what a click would do: turn off when auto-commit is on, and turn on
        // otherwise, including when there is no session.
        String text = DatabaseDynamicBundle.INSTANCE.getMessage(session != null && session.getConfig().getAutoCommit() ? "action.DatabaseAutoCommit.turnOffText" : "action.DatabaseAutoCommit.turnOnText");
        e.getPresentation().setText(text);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
