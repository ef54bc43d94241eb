package com.obriro.database.api.psi;

import com.intellij.psi.PsiElement;

public interface ExecutableSqlStatementParameter extends PsiElement {
}
