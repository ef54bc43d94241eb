/*
 * Wraps an ITEM node and dispatches MongoFilterVisitor calls to visitItem, while other visitors
 * use the inherited behaviour. Its literal list is read from the tree on each call rather than
 * stored.
 */
package com.obriro.database.dialects.mongo.language.json.psi.impl;

import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterFuncLiteral;
import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterItem;
import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MongoFilterItemImpl extends ASTWrapperPsiElement implements MongoFilterItem {

    public MongoFilterItemImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull MongoFilterVisitor visitor) {
        visitor.visitItem(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof MongoFilterVisitor) {
            accept((MongoFilterVisitor) visitor);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    @NotNull
    public List<MongoFilterFuncLiteral> getFuncLiteralList() {
        // Only direct children are returned, in source order, so commas and parentheses are
        // skipped. For example, (1, "a") gives two elements and () gives an empty list.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, MongoFilterFuncLiteral.class);
    }
}
