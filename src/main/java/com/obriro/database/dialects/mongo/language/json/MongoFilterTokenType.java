package com.obriro.database.dialects.mongo.language.json;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** The type of a token of the MongoFilter language. */
public class MongoFilterTokenType extends IElementType {
    public MongoFilterTokenType(@NotNull String debugName) {
        super(debugName, MongoFilterLanguage.INSTANCE);
    }
}
