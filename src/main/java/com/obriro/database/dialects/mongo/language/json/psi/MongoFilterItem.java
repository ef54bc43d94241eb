/*
 * Represents one parenthesised function item and exposes the literals written inside it.
 */
package com.obriro.database.dialects.mongo.language.json.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MongoFilterItem extends PsiElement {

    @NotNull
    List<MongoFilterFuncLiteral> getFuncLiteralList();
}
