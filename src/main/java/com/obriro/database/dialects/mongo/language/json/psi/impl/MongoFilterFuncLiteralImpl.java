/*
 * Wraps a FUNC_LITERAL node. Its accept methods do double dispatch: a MongoFilterVisitor gets
 * visitFuncLiteral, and any other visitor goes through the inherited accept.
 */
package com.obriro.database.dialects.mongo.language.json.psi.impl;

import com.obriro.database.dialects.mongo.language.json.mixin.FuncLiteralMixin;
import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterFuncLiteral;
import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class MongoFilterFuncLiteralImpl extends FuncLiteralMixin implements MongoFilterFuncLiteral {

    public MongoFilterFuncLiteralImpl(ASTNode node) {
        super(node);
    }

    public void accept(@NotNull MongoFilterVisitor visitor) {
        visitor.visitFuncLiteral(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Checking the runtime type here lets the generic accept path still reach the typed
        // visitFuncLiteral callback.
        if (visitor instanceof MongoFilterVisitor) {
            accept((MongoFilterVisitor) visitor);
        } else {
            super.accept(visitor);
        }
    }
}
