/*
 * Exposes a single SQL language facade, newly created on each call.
 */
package com.obriro.database.elements.language;

import com.obriro.elements.service.language.AbstractLanguageFacade;
import com.obriro.elements.service.language.LanguageProvider;

import java.util.Set;

public class SqlLanguageProvider implements LanguageProvider {

    @Override
    public Set<AbstractLanguageFacade> getLanguages() {
        return Set.of(new SqlLanguageFacade());
    }

}
