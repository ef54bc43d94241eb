/*
 * Opens the remote artifact dialog against the repository manager's default repository. If the
 * dialog is confirmed, the built artifact goes to checkAndAdd, and the library panel from the
 * context then recomputes driver class names. checkAndAdd is public and static and can also swap a
 * new artifact into the place of an old one. It keeps the driver's library equal to the list
 * contents whenever it changes them.
 */
package com.obriro.database.toolWindow.popups.driver;

import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverLibrary;
import com.obriro.database.toolWindow.panels.DriverLibraryPanel;
import com.obriro.database.toolWindow.popups.driver.file.ArtifactFilesService;
import com.obriro.database.toolWindow.repos.Repository;
import com.obriro.database.toolWindow.repos.RepositoryManager;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import org.jetbrains.annotations.NotNull;

public class AddRemoteArtifact extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null) {
      Repository repository = RepositoryManager.getInstance().getDefaultRepository();
      RemoteArtifactDialog remoteArtifactDialog = new RemoteArtifactDialog(project, null, repository);
      if (remoteArtifactDialog.showAndGet()) {
        Artifact artifact = remoteArtifactDialog.getArtifact();
        JBList<Artifact> artifactList = e.getData(ActionContextKeys.ARTIFACT_LIST);
        DatabaseDriverDto driver = e.getData(ActionContextKeys.DRIVER);
        checkAndAdd(artifact, artifactList, driver, project, null);
        DriverLibraryPanel driverLibraryPanel = e.getData(ActionContextKeys.DRIVER_LIBRARY_PANEL);
        if (driverLibraryPanel != null) {
          driverLibraryPanel.recalculateDriverClassNames();
        }
      }
    }
  }

  /**
   * Nothing happens without a list. If the list already holds an equal artifact, only a warning
   * dialog is shown, and neither the list nor the driver changes. When oldArtefact is given, the
   * new artifact takes its slot instead of being appended.
   */
  public static void checkAndAdd(Artifact artifact,
                                 JBList<Artifact> artifactList,
                                 DatabaseDriverDto driver,
                                 Project project,
                                 Artifact oldArtefact) {
    // The artifact is passed to the files service before the duplicate check, so this runs even
    // when the artifact is later rejected.
    ArtifactFilesService.getInstance().markExisting(artifact);
    if (artifactList != null) {
      DefaultListModel<Artifact> model = (DefaultListModel<Artifact>)artifactList.getModel();
      if (!model.contains(artifact)) {
        // With no old artifact, the new one is appended at the end. With an old one, nothing is
        // appended here, and the swap happens in the loop below.
        if (oldArtefact == null) {
          model.add(artifactList.getModel().getSize(), artifact);
        }
        // Both the swap and the library rebuild run only inside this branch, so they require a
        // driver in the context.
        if (driver != null) {
          List<Artifact> newArtifactList = new ArrayList<>();
          for (int i = 0; i < model.getSize(); i++) {
            // Each slot equal to the old artifact is overwritten before it is copied, so the
            // rebuilt library keeps the list's order with the replacement in place.
            if (model.getElementAt(i).equals(oldArtefact)) {
              model.set(i, artifact);
            }
            newArtifactList.add(model.getElementAt(i));
          }
          driver.setLibrary(new DatabaseDriverLibrary(newArtifactList));
          driver.setModified(true);
        }
      }
      else {
        Messages.showWarningDialog(project,
                                   DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.artifact.already.exists"),
                                   DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.warning"));
      }
    }
  }
}
