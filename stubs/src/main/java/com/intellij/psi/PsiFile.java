// Stand-in for the IntelliJ Platform's PsiFile: the PSI tree of a file.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  /** @return the innermost element at the offset, or null */
  @Nullable PsiElement findElementAt(int offset);

  default com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(getVirtualFile());
  }
}
