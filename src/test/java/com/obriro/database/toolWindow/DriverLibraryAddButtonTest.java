package com.obriro.database.toolWindow;

import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.ui.UiInterceptors;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The Add button of a driver's library in the drivers dialog: it drops down the artifact kinds under itself, and
 * "Local Files..." adds the chosen jar to the driver.
 */
class DriverLibraryAddButtonTest {
  @TempDir
  Path dir;

  @Test
  void addButtonAddsLocalJar() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the drivers dialog needs a display");
    System.setProperty("idea.config.path", dir.resolve("config").toString());
    var project = Main.openProject(Files.createDirectories(dir.resolve("project")));
    File h2Jar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    DatabaseDriverDialog[] d = {null};
    SwingUtilities.invokeAndWait(() -> {
      d[0] = new DatabaseDriverDialog(project, null, Dbms.H2);
      d[0].addDriver();
    });
    DatabaseDriverDto driver = DatabaseDriverDialogTest.drivers(d[0]).getSelectedValue();
    JFrame frame = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      // the dialog's content on screen (tests do not show dialogs)
      frame.add(d[0].getContentPanel());
      frame.pack();
      frame.setVisible(true);
    });
    SwingUtilities.invokeAndWait(() -> button(d[0].getDriverDetailsPanel().getDriverLibraryPanel().getPanel(), "Add").doClick());
    SwingUtilities.invokeAndWait(() -> {
      JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      UiInterceptors.register(new UiInterceptors.UiInterceptor<>(FileChooserDialog.class, chooser -> chooser.setChosenFiles(h2Jar)));
      button(popup, "Local Files...").doClick();
      frame.dispose();
    });
    assertEquals(List.of(h2Jar.getPath()), driver.getLibrary().getArtifacts().stream().map(Artifact::getPath).toList());
  }

  private static AbstractButton button(Component c, String text) {
    if (c instanceof AbstractButton b && (text.equals(b.getText()) || text.equals(b.getToolTipText()))) return b;
    for (Component child : c instanceof Container container ? container.getComponents() : new Component[0]) {
      AbstractButton found = button(child, text);
      if (found != null) return found;
    }
    return null;
  }
}
