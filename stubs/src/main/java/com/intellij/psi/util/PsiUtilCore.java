// Stand-in for the IntelliJ Platform's PsiUtilCore.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiInvalidElementAccessException;

import org.jetbrains.annotations.NotNull;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /** @throws PsiInvalidElementAccessException if the element is no longer valid */
  public static void ensureValid(@NotNull PsiElement element) {
    if (!element.isValid()) {
      throw new PsiInvalidElementAccessException(element, "Element is invalid");
    }
  }
}
