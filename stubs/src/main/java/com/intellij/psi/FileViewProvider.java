// Stand-in for the IntelliJ Platform's FileViewProvider: the file and the text a PSI file is built from.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final CharSequence myContents;

  public FileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, @NotNull CharSequence contents) {
    myManager = manager;
    myFile = file;
    myContents = contents;
  }

  public @NotNull PsiManager getManager() {
    return myManager;
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(myFile);
  }

  public @NotNull CharSequence getContents() {
    return myContents;
  }
}
