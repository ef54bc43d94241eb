/*
 * Builds the action group for the session management dialog: create, remove and clone actions that
 * delegate to the dialog, then a separator and, outside popups, the shared connect toggle. Each
 * action clears the dialog's info before changing sessions. The remove and clone actions enable
 * themselves from whichever session the dialog currently has selected, so their state follows the
 * selection.
 */
package com.obriro.database.execution.ui.session;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class SessionControlsActions extends DefaultActionGroup {

    public SessionControlsActions(SessionManagementDialog dialog, boolean isPopup) {
        add(new BackgroundAction("Create New Session", "Create new session", AllIcons.General.Add) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                dialog.clearInfo();
                dialog.addNewSession();
            }
        });
        add(new BackgroundAction("Remove Session", "Remove session", AllIcons.General.Remove) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Removal goes ahead only after this confirmation, because any unsaved data in the
                // session is lost.
                int result = DialogUtil.showYesNoDialog(e.getProject(), "Remove Session",
                        "You are about to remove the database session. In case you have any unsaved data in it, " +
                                "they will be lost. Continue?");
                // 0 means the user confirmed
                if (result == 0) {
                    dialog.clearInfo();
                    dialog.removeSession();
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                SessionDto selectedSession = dialog.getSelectedSession();
                // Disabled with no selection, for the default session and while the selected
                // session is busy, so neither the default nor a busy session can be removed.
                e.getPresentation().setEnabled(selectedSession != null && !selectedSession.isDefault()
                        && !selectedSession.isBusy());
            }
        });
        add(new BackgroundAction("Clone", "Create session from copy", AllIcons.General.TbHidden) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                dialog.clearInfo();
                dialog.copySession();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(isCopyEnabled(e));
            }

            // Cloning needs a project, a selected session and a data source found by that
            // session's unique id. The dialect for that data source's DBMS then decides whether
            // another session may be added, and any missing piece disables the action.
            private boolean isCopyEnabled(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) {
                    return false;
                }
                SessionDto selectedSession = dialog.getSelectedSession();
                if (selectedSession == null) {
                    return false;
                }
                RawDataSource dataSource = DataSourceManager.findDataSource(project, selectedSession.getDsUniqueId());
                if (dataSource == null) {
                    return false;
                }
                return DatabaseDialect.EP.forDbms(dataSource.getDbms()).canAddSession();
            }
        });
        add(new Separator());
        // The popup variant leaves out the connect toggle and ends with the separator.
        if (!isPopup) {
            // Looks up the shared toggle by its registered action id.
            add(ActionManager.getInstance().getAction("ConnectDatabaseToggle"));
        }
    }
}
