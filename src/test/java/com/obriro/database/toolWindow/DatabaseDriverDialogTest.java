package com.obriro.database.toolWindow;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.panels.DriverLibraryPanel;
import com.obriro.database.toolWindow.popups.driver.ActionContextKeys;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifactDialog;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.UiInterceptors;
import com.intellij.ui.components.JBList;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.toolWindow.ConnectionDetailsDialogTest.flush;
import static com.obriro.database.toolWindow.ConnectionDetailsDialogTest.labelled;
import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The drivers dialog: default drivers listed; a new driver gets a local jar whose driver classes are found,
 * a remote artifact and a name, is saved, and is removed again. The dialog sizes itself from the screen, so this needs a display.
 */
class DatabaseDriverDialogTest {
  @TempDir
  Path dir;
  Project project;

  @AfterEach
  void close() {
    if (project != null) Main.closeProject(project);
    Main.closeApplication();
  }

  @SuppressWarnings("unchecked")
  static JBList<DatabaseDriverDto> drivers(DatabaseDriverDialog d) {
    return find(d.getContentPanel(), JBList.class);
  }

  @Test
  void addLocalJarNameSaveAndRemove() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the drivers dialog needs a display");
    Main.closeApplication();
    System.setProperty("idea.config.path", dir.resolve("config").toString());
    project = Main.openProject(Files.createDirectories(dir.resolve("project")));
    File h2Jar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    AtomicReference<String> id = new AtomicReference<>();
    AtomicReference<String> asked = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      DatabaseDriverDialog d = new DatabaseDriverDialog(project, null, Dbms.H2);
      JBList<DatabaseDriverDto> list = drivers(d);
      List<String> names = new ArrayList<>();
      for (int i = 0; i < list.getModel().getSize(); i++) names.add(list.getModel().getElementAt(i).getName());
      assertTrue(names.containsAll(List.of("H2", "MySQL", "PostgreSQL")), names.toString());

      d.addDriver();
      DatabaseDriverDto driver = list.getSelectedValue();
      id.set(driver.getId());
      DriverLibraryPanel library = d.getDriverDetailsPanel().getDriverLibraryPanel();
      UiInterceptors.register(new UiInterceptors.UiInterceptor<>(FileChooserDialog.class, chooser -> chooser.setChosenFiles(h2Jar)));
      DataContext context = SimpleDataContext.builder().setParent(DataManager.getInstance().getDataContext(library.getPanel()))
          .add(ActionContextKeys.ARTIFACT_LIST, find(library.getPanel(), JBList.class))
          .add(ActionContextKeys.DRIVER_LIBRARY_PANEL, library)
          .add(ActionContextKeys.DRIVER, driver).build();
      ActionManager.perform(ActionManager.getInstance().getAction("Datasource.Driver.AddLocalArtifact"), context, null, "test");
      assertEquals(List.of(h2Jar.getPath()), driver.getLibrary().getArtifacts().stream().map(Artifact::getPath).toList());
      assertEquals("org.h2.Driver", driver.getDriverClassName());

      // a remote artifact by its Maven coordinates (its versions and download are the repository service's)
      UiInterceptors.register(new UiInterceptors.UiInterceptor<>(RemoteArtifactDialog.class, remote -> {
        labelled(remote.getContentPanel(), "database.datasource.driver.artifact.groupId").setText("org.postgresql");
        labelled(remote.getContentPanel(), "database.datasource.driver.artifact.artifactId").setText("postgresql");
        JComboBox<String> versions = find(remote.getContentPanel(), JComboBox.class);
        versions.addItem("42.7.8");
        versions.setSelectedItem("42.7.8");
        remote.getOKAction().actionPerformed(null);
      }));
      ActionManager.perform(ActionManager.getInstance().getAction("Datasource.Driver.AddRemoteArtifact"), context, null, "test");
      assertEquals(List.of(new RemoteArtifact("org.postgresql", "postgresql", "42.7.8", "")), driver.getLibrary().getArtifacts().stream()
          .filter(a -> a instanceof RemoteArtifact).toList());

      labelled(d.getContentPanel(), "database.driver.name").setText("My H2 driver");
      flush();
      assertEquals("My H2 driver", driver.getName());
      // OK offers to download the remote jar first; the answer here is no
      TestDialogManager.setTestDialog(message -> {
        asked.set(message);
        return Messages.CANCEL;
      });
      d.getOKAction().actionPerformed(null);
      TestDialogManager.setTestDialog(TestDialog.DEFAULT);
      assertTrue(d.isOK());
    });
    assertEquals(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.download.all.question"), asked.get());
    DatabaseDriver saved = DatabaseDriverManager.getInstance().getDriver(id.get()).orElseThrow();
    assertEquals("My H2 driver", saved.getName());
    assertEquals("org.h2.Driver", saved.getDriverClassName());
    assertEquals(2, saved.getLibrary().getArtifacts().size());
    assertFalse(saved.isReady()); // the remote jar is not downloaded

    SwingUtilities.invokeAndWait(() -> {
      DatabaseDriverDialog d = new DatabaseDriverDialog(project, saved, Dbms.H2);
      DatabaseDriverDto selected = drivers(d).getSelectedValue();
      assertEquals(id.get(), selected.getId());
      d.removeDriver(selected);
      d.getOKAction().actionPerformed(null);
    });
    assertTrue(DatabaseDriverManager.getInstance().getDriver(id.get()).isEmpty());
  }
}
