// Stand-in for com.intellij.json.psi.JsonStringLiteral: a PSI element of the JSON language.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonStringLiteral extends PsiElement {
}
