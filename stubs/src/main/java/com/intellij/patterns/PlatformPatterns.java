// Stand-in for com.intellij.patterns.PlatformPatterns: where PSI element patterns start.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(e -> true);
  }
}
