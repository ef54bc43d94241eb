package com.obriro.database.dialects.mongo.language.json.mixin;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The base of a literal argument of a constructor call, e.g. the string of {@code ObjectId("...")}.
 */
public abstract class FuncLiteralMixin extends ASTWrapperPsiElement {
    public FuncLiteralMixin(@NotNull ASTNode node) {
        super(node);
    }
}
