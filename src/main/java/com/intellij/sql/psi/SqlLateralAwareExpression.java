package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** An expression that may be LATERAL. */
public interface SqlLateralAwareExpression extends PsiElement {
}
