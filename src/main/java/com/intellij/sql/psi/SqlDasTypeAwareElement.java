package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** A SQL element that has a data type. */
public interface SqlDasTypeAwareElement extends PsiElement {
}
