// Stand-in for the IntelliJ Platform's PsiFileSystemItem: a PSI file or directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFileSystemItem extends NavigatablePsiElement {
  boolean isDirectory();

  @Nullable VirtualFile getVirtualFile();

  boolean processChildren(@NotNull PsiElementProcessor<? super PsiFileSystemItem> processor);

  void checkSetName(String name) throws IncorrectOperationException;
}
