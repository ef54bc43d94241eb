package com.obriro.database.dialects.mongo.language.json;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

/**
 * The language of the filter and sort fields of a collection view: JSON with MongoDB constructors such as
 * {@code ObjectId("...")} or {@code ISODate("...")}; the JSON around them is outer (template) data.
 */
public final class MongoFilterLanguage extends Language implements TemplateLanguage {
    public static final MongoFilterLanguage INSTANCE = new MongoFilterLanguage();

    private MongoFilterLanguage() {
        super("MongoFilterLanguage");
    }
}
