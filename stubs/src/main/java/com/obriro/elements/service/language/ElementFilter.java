// Stand-in for the elements plugin's ElementFilter: maps PSI elements to the ones a language facade marks.
package com.obriro.elements.service.language;

import com.intellij.psi.PsiElement;

public interface ElementFilter {
  PsiElement mark(PsiElement element);

  PsiElement normal(PsiElement element);

  PsiElement anchor(PsiElement element);
}
