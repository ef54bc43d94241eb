package com.obriro.database.dialects.mongo.language.json;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/** The type of a composite node of the MongoFilter language. */
public class MongoFilterElementType extends IElementType {
    public MongoFilterElementType(@NotNull String debugName) {
        super(debugName, MongoFilterLanguage.INSTANCE);
    }
}
