// Stand-in for the IntelliJ Platform's PsiDocumentationTargetProvider: gives quick documentation for a PSI element.
package com.intellij.platform.backend.documentation;

import com.intellij.psi.PsiElement;

public interface PsiDocumentationTargetProvider {
  DocumentationTarget documentationTarget(PsiElement element, PsiElement originalElement);
}
