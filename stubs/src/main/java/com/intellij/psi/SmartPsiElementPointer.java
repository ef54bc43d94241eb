// Stand-in for the IntelliJ Platform's SmartPsiElementPointer: a pointer that gives the element while it is valid.
package com.intellij.psi;

import com.intellij.model.Pointer;

import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> extends Pointer<E> {
  @Nullable E getElement();

  @Override
  default @Nullable E dereference() {
    return getElement();
  }
}
