/*
 * Bundles the SQL file processor and statement filter under one language entry titled "SQL". A
 * fresh processor and filter are created on every call.
 */
package com.obriro.database.elements.language;

import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.language.AbstractLanguageFacade;
import com.obriro.elements.service.language.ElementFilter;
import com.obriro.elements.service.language.FileProcessor;

import javax.swing.Icon;

public class SqlLanguageFacade extends AbstractLanguageFacade {

    @Override
    public FileProcessor fileProcessor() {
        return new SqlFileProcessor();
    }

    @Override
    public ElementFilter elementFilter() {
        return new SqlElementFilter();
    }

    @Override
    @ConfigTitle
    public String title() {
        return "SQL";
    }

    @Override
    public String tip() {
        return "SQL-file format";
    }

    @Override
    @ConfigIcon
    public Icon icon() {
        // No icon is supplied for this language, so callers receive null.
        return null;
    }

    /**
     * Always reports the language as available.
     */
    public boolean isAvailableLanguage() {
        return true;
    }
}
