package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** The type part of a SQL definition, e.g. {@code varchar(10)}. */
public interface SqlTypeElement extends PsiElement {
}
