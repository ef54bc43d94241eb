// Stand-in for com.intellij.openapi.fileChooser.FileChooser: asks the user for files with a FileChooserDialog.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;

public final class FileChooser {
  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return new FileChooserDialog(descriptor).choose(project, toSelect);
  }

  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    return chooseFiles(descriptor, project, toSelect);
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    VirtualFile[] files = chooseFiles(descriptor, project, toSelect);
    return files.length == 0 ? null : files[0];
  }
}
