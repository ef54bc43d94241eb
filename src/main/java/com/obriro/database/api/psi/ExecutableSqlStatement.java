package com.obriro.database.api.psi;

import com.intellij.psi.PsiElement;

public interface ExecutableSqlStatement extends PsiElement {
	default boolean hasError() {
		return false;
	}
}
