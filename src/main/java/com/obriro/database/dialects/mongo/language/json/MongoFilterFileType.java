package com.obriro.database.dialects.mongo.language.json;

import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

/** The file type of the filter and sort fields' text. */
public final class MongoFilterFileType extends LanguageFileType {
    public static final MongoFilterFileType INSTANCE = new MongoFilterFileType();

    private MongoFilterFileType() {
        super(MongoFilterLanguage.INSTANCE);
    }

    @Override
    public @NotNull String getName() {
        return "MongoFilter";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "mongofilter";
    }
}
