package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** A SQL element that defines a name. */
public interface SqlDefinition extends PsiElement {
}
