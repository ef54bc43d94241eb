// Stand-in for the IntelliJ Platform's FakePsiElement: a PSI element that is not part of a file
// (here: database objects). No text, no children of its own; user data in memory.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FakePsiElement extends UserDataHolderBase implements NavigatablePsiElement {
  @Override
  public @NotNull Language getLanguage() {
    return PlainTextLanguage.INSTANCE;
  }

  @Override
  public PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public @Nullable PsiElement getFirstChild() {
    return null;
  }

  @Override
  public @Nullable PsiElement getNextSibling() {
    return null;
  }

  @Override
  public @Nullable PsiElement getPrevSibling() {
    return null;
  }

  @Override
  public @Nullable PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  @Override
  public @Nullable TextRange getTextRange() {
    return null;
  }

  @Override
  public @Nullable String getText() {
    return null;
  }

  @Override
  public boolean isValid() {
    PsiElement parent = getParent();
    return parent == null || parent.isValid();
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
  }

  @Override
  public void delete() throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot delete " + this);
  }

  @Override
  public @Nullable Icon getIcon(int flags) {
    return getIcon(false);
  }

  /** @return the icon of the element (of its open state for containers); none by default */
  public @Nullable Icon getIcon(boolean open) {
    return null;
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }
}
