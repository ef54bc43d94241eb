/*
 * Lets visitors react to literals and items separately. Each specific method falls back through
 * visitPsiElement to visitElement, so a subclass only overrides what it needs.
 */
package com.obriro.database.dialects.mongo.language.json.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class MongoFilterVisitor extends PsiElementVisitor {

    public void visitFuncLiteral(@NotNull MongoFilterFuncLiteral o) {
        visitPsiElement(o);
    }

    public void visitItem(@NotNull MongoFilterItem o) {
        visitPsiElement(o);
    }

    public void visitPsiElement(@NotNull PsiElement o) {
        visitElement(o);
    }
}
