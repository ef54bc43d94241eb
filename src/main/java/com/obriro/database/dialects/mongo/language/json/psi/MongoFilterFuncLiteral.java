/*
 * Marks tree nodes for one literal (STRING, NULL or NUMBER) inside a function item.
 */
package com.obriro.database.dialects.mongo.language.json.psi;

import com.intellij.psi.PsiElement;

public interface MongoFilterFuncLiteral extends PsiElement {
}
