/*
 * Builds the action group for a session's transaction toolbar: commit, rollback and auto-commit
 * actions, plus a text label whose position and content depend on where the toolbar is placed. For
 * SERVICE and RESULTS the label comes first and shows the data source name with the session name.
 * For FILE it comes last and shows session state: no session, not connected, or auto-commit on or
 * off. Both labels find the session through CommitRollbackAction.getSession, the same lookup the
 * commit and rollback actions use. getToolbar wraps the group in a horizontal ActionToolbar bound
 * to a target component.
 */
package com.obriro.database.execution.ui.sqltoolbar;

import com.obriro.database.execution.ui.sqltoolbar.actions.CommitRollbackAction;
import com.obriro.database.execution2.DatabaseSession;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ToolbarLabelAction;
import com.intellij.openapi.project.Project;

import java.util.UUID;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class CommitToolbar extends DefaultActionGroup {

    private static final DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;

    /**
     * Only FILE changes behaviour: it moves the label after the actions and reports session state
     * instead of the data source name.
     */
    public enum Place {
        SERVICE,
        FILE,
        RESULTS
    }

    public CommitToolbar(@NotNull Place place) {
        super();
        var actionManager = ActionManager.getInstance();
        if (place != Place.FILE) {
            add(new ToolbarLabelAction() {
                @Override
                public void update(@NotNull AnActionEvent e) {
                    Project project = e.getProject();
                    DatabaseSession session = CommitRollbackAction.getSession(e);
                    // With no project or session the label text is left as it was, not cleared.
                    if (project == null || session == null) return;
                    RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
                    // If no data source matches the session's unique id, the label becomes empty
                    // rather than showing the session name alone.
                    var compoundName = dataSource == null ? "" : dataSource.getDisplayName() + " : " + session.getName();
                    e.getPresentation().setText(compoundName);
                }

                @Override
                public @NotNull ActionUpdateThread getActionUpdateThread() {
                    // Label updates run on a background thread rather than the UI thread.
                    return ActionUpdateThread.BGT;
                }
            });
        }
        // Actions are fetched by their registered ids, so each keeps its own enablement logic.
        add(actionManager.getAction("DatabaseCommit"));
        add(actionManager.getAction("DatabaseRollback"));
        add(actionManager.getAction("DatabaseAutoCommit"));
        if (place == Place.FILE) {
            add(new ToolbarLabelAction() {
                @Override
                public void update(@NotNull AnActionEvent e) {
                    DatabaseSession session = CommitRollbackAction.getSession(e);
                    // A disposed session is reported as no session, and its connection state is
                    // not checked.
                    if (session == null || session.isDisposed()) {
                        e.getPresentation().setText(bundle.getMessage("sqltoolbar.sessionInfo.noSession"));
                    } else {
                        if (!session.isConnected()) {
                            e.getPresentation().setText(bundle.getMessage("sqltoolbar.sessionInfo.notConnected"));
                        } else {
                            e.getPresentation().setText(session.getConfig().getAutoCommit() ? bundle.getMessage("sqltoolbar.sessionInfo.autoCommitOn") : bundle.getMessage("sqltoolbar.sessionInfo.autoCommitOff"));
                        }
                    }
                }

                @Override
                public @NotNull ActionUpdateThread getActionUpdateThread() {
                    return ActionUpdateThread.BGT;
                }
            });
        }
    }

    public ActionToolbar getToolbar(JComponent target) {
        // The random string gives each toolbar its own place id, and the target component supplies
        // the data context the actions read the session from.
        var toolbar = ActionManager.getInstance().createActionToolbar(UUID.randomUUID().toString(), this, true);
        toolbar.setTargetComponent(target);
        return toolbar;
    }
}
