// Stand-in for the IntelliJ Platform's Annotator: adds annotations (e.g. gutter icons) to PSI elements of a file.
// Registered as <annotator language="..." implementationClass="..."/>; the editor runs it on each element.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface Annotator {
  void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder);

  default boolean isDumbAware() {
    return false;
  }
}
