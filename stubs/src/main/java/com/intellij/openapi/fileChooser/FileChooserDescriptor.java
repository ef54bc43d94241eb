// Stand-in for com.intellij.openapi.fileChooser.FileChooserDescriptor: what may be chosen (files, folders, jars, several) and a filter.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseMultiple;
  private Predicate<? super VirtualFile> filter = f -> true;
  private String title;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                               boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
    this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
    this.chooseFolders = chooseFolders;
    this.chooseMultiple = chooseMultiple;
  }

  public FileChooserDescriptor withFileFilter(Predicate<? super VirtualFile> filter) {
    this.filter = filter;
    return this;
  }

  public FileChooserDescriptor withTitle(String title) {
    this.title = title;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public boolean isChooseFiles() {
    return chooseFiles;
  }

  public boolean isChooseFolders() {
    return chooseFolders;
  }

  public boolean isChooseMultiple() {
    return chooseMultiple;
  }

  public boolean isFileSelectable(VirtualFile file) {
    return file != null && (file.isDirectory() ? chooseFolders : chooseFiles && filter.test(file));
  }
}
