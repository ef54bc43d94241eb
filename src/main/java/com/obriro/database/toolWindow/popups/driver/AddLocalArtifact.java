/*
 * Lets the user pick jar files or folders and turns each jar into a local artifact marked as
 * existing on disk. New artifacts are appended to the artifact list taken from the event context.
 * When the context also holds a driver, the driver's library is rebuilt from the whole list and
 * flagged as modified. The library panel then recomputes its driver class names.
 */
package com.obriro.database.toolWindow.popups.driver;

import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverLibrary;
import com.obriro.database.toolWindow.panels.DriverLibraryPanel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.jetbrains.annotations.NotNull;

public class AddLocalArtifact extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null) {
      // Multiple selection is allowed, and the filter admits files whose extension is exactly jar.
      FileChooserDescriptor connectionDriverFileDescriptor = new FileChooserDescriptor(true, true, true, true, false, true)
        .withFileFilter(file -> "jar".equals(file.getExtension()));
      VirtualFile[] files = FileChooser.chooseFiles(connectionDriverFileDescriptor, project, null);
      // A single chosen folder is replaced by its children, and the same check below unwraps one
      // more level. For example, choosing a folder whose only child is a folder of jars still
      // yields those jars.
      if (files.length == 1 && files[0].isDirectory()) {
        files = files[0].getChildren();
      }
      if (files.length == 1 && files[0].isDirectory()) {
        files = files[0].getChildren();
      }
      // Children of an unwrapped folder are filtered again, so subfolders and non-jar files are
      // dropped. An empty selection, as when the chooser is cancelled, gives an empty list.
      List<Artifact> newConnectionDriverFiles =
        files.length > 0 ? Arrays.stream(files)
                 .filter(file -> "jar".equals(file.getExtension()))
                 .map(VirtualFile::getPath)
                 .map(jar -> {
                   LocalArtifact artifact = new LocalArtifact();
                   artifact.setPath(jar);
                   artifact.setExistsLocally(true);
                   return artifact;
                 })
                 .collect(Collectors.toList()) : new ArrayList<>();
      // Without an artifact list in the context, the chosen jars are discarded and neither the
      // driver nor the panel is touched.
      JBList<Artifact> artifactList = e.getData(ActionContextKeys.ARTIFACT_LIST);
      DriverLibraryPanel driverLibraryPanel = e.getData(ActionContextKeys.DRIVER_LIBRARY_PANEL);
      if (artifactList != null) {
        newConnectionDriverFiles.forEach(newConnectionDriverFile -> {
          // The cast requires the list to use a DefaultListModel. contains relies on
          // LocalArtifact.equals, which compares paths, so a jar already listed is not added a
          // second time.
          DefaultListModel<Artifact> defaultModel = (DefaultListModel<Artifact>)artifactList.getModel();
          if (!defaultModel.contains(newConnectionDriverFile)) {
            defaultModel.addElement(newConnectionDriverFile);
          }
        });
        DatabaseDriverDto driver = e.getData(ActionContextKeys.DRIVER);
        if (driver != null) {
          // The library is rebuilt from the full model in display order, so artifacts that were
          // listed before this action are kept alongside the new ones.
          ListModel<Artifact> model = artifactList.getModel();
          List<Artifact> newArtifactList = new ArrayList<>();
          for (int i = 0; i < model.getSize(); i++) {
            newArtifactList.add(model.getElementAt(i));
          }
          driver.setLibrary(new DatabaseDriverLibrary(newArtifactList));
          driver.setModified(true);
        }
        if (driverLibraryPanel != null) {
          driverLibraryPanel.recalculateDriverClassNames();
        }
      }
    }
  }

}
