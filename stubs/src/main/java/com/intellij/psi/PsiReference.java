// Stand-in for the IntelliJ Platform's PsiReference: a reference from text to the element it names.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  @Nullable PsiElement resolve();
}
