// Stand-in for com.intellij.json.psi.JsonObject: a PSI element of the JSON language.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonObject extends PsiElement {
}
