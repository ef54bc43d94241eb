// Stand-in for com.intellij.json.psi.JsonProperty: a PSI element of the JSON language.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonProperty extends PsiElement {
}
