// Stand-in for com.intellij.openapi.fileChooser.FileChooserDialog: a JFileChooser for a descriptor; UiInterceptors may take it (a test then sets the choice).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.UiInterceptors;

import javax.swing.JFileChooser;
import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public class FileChooserDialog {
  private final FileChooserDescriptor descriptor;
  private VirtualFile[] chosen = new VirtualFile[0];

  public FileChooserDialog(FileChooserDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public FileChooserDescriptor getDescriptor() {
    return descriptor;
  }

  public void setChosenFiles(File... files) {
    chosen = Arrays.stream(files).map(LocalFileSystem.getInstance()::findFileByIoFile).filter(Objects::nonNull).toArray(VirtualFile[]::new);
  }

  public VirtualFile[] choose(Project project, VirtualFile toSelect) {
    if (UiInterceptors.tryIntercept(this)) return chosen;
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : toSelect.getPath());
    chooser.setDialogTitle(descriptor.getTitle());
    chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
    chooser.setFileSelectionMode(descriptor.isChooseFolders()
        ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
        : JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return new VirtualFile[0];
    setChosenFiles(descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()});
    return chosen;
  }
}
