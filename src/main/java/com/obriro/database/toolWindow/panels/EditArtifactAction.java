/*
 * Edit button for the selected remote artifact in a driver library. The static editArtifact serves
 * both this button and the double-click handler in DriverLibraryPanel. It opens
 * RemoteArtifactDialog with the artifact and the default repository. If the user confirms a
 * changed artifact, it passes the new and original artifacts to AddRemoteArtifact.checkAndAdd and
 * asks the panel to rescan driver class names.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.popups.driver.AddRemoteArtifact;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifactDialog;
import com.obriro.database.toolWindow.repos.RepositoryManager;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;

import org.jetbrains.annotations.NotNull;

public class EditArtifactAction extends BackgroundAction {
      private final Project project;
        private final JBList<Artifact> list;
        private final DatabaseDriverDto driver;
        private final boolean readOnly;
        private final DriverLibraryPanel driverLibraryPanel;

        public EditArtifactAction(final Project project, final JBList<Artifact> list, final DatabaseDriverDto driver, final DriverLibraryPanel driverLibraryPanel) {
            super(
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.edit"),
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.edit"),
                    AllIcons.Actions.Edit
            );
            this.project = project;
            this.list = list;
            this.driver = driver;
            // Taken from the driver once, like DriverLibraryPanel's own flag.
            this.readOnly = driver.isReadOnly();
            this.driverLibraryPanel=driverLibraryPanel;
        }

        @Override
        public void actionPerformed(@NotNull final AnActionEvent e) {
            editArtifact(project, list, driver, driverLibraryPanel);
        }

        @Override
        public void update(@NotNull final AnActionEvent e) {
            super.update(e);
            // Requires an editable library and exactly one selected entry, and that entry must be
            // a RemoteArtifact, because local artifacts have no edit dialog.
            e.getPresentation().setEnabled(
                    !readOnly && list.getSelectedValuesList().size() == 1 && list.getSelectedValue() instanceof RemoteArtifact);
        }

        public static void editArtifact(Project project, JBList<Artifact> list, DatabaseDriverDto driver,DriverLibraryPanel driverLibraryPanel) {
            // instanceof is false for null, so an empty selection also returns here without
            // opening a dialog.
            if (!((list.getSelectedValue() instanceof RemoteArtifact))) {
                return;
            }
            RemoteArtifact artifact = (RemoteArtifact) list.getSelectedValue();

            RemoteArtifactDialog remoteArtifactDialog = new RemoteArtifactDialog(project, artifact, RepositoryManager.getInstance().getDefaultRepository());
            if (remoteArtifactDialog.showAndGet()) {
                final Artifact newArtifact = remoteArtifactDialog.getArtifact();
                // A cancelled dialog or an unchanged artifact leaves the list alone and skips the
                // class-name rescan.
                if (!newArtifact.equals(artifact)) {
                    AddRemoteArtifact.checkAndAdd(newArtifact, list, driver, project, artifact);
                    driverLibraryPanel.recalculateDriverClassNames();
                }
            }
        }

}
