// Stand-in for the IntelliJ Platform's PsiDocumentManager: the PSI of a document's current text.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiDocumentManager {
  private final Project myProject;

  private PsiDocumentManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    return new PsiDocumentManager(project);
  }

  /** @return the PSI of the document's file built from the document's text, null if it has no file or no parser */
  public @Nullable PsiFile getPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(myProject).findFile(file, document.getText());
  }
}
