// Stand-in for the IntelliJ Platform's PsiWhiteSpace: a whitespace leaf of a parsed file.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
