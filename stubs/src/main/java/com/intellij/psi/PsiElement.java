// Stand-in for the IntelliJ Platform's PsiElement: a node of a parsed file or a fake element (database objects).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull Project getProject();

  @NotNull Language getLanguage();

  PsiManager getManager();

  @Nullable PsiElement getParent();

  PsiElement @NotNull [] getChildren();

  @Nullable PsiElement getFirstChild();

  @Nullable PsiElement getNextSibling();

  @Nullable PsiElement getPrevSibling();

  @Nullable PsiFile getContainingFile();

  @Nullable TextRange getTextRange();

  default int getTextOffset() {
    TextRange r = getTextRange();
    return r == null ? -1 : r.getStartOffset();
  }

  @Nullable String getText();

  boolean isValid();

  boolean isWritable();

  void accept(@NotNull PsiElementVisitor visitor);

  void acceptChildren(@NotNull PsiElementVisitor visitor);

  void delete() throws IncorrectOperationException;

  @Nullable Icon getIcon(int flags);
}
