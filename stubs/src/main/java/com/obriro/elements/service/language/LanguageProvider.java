// Stand-in for the elements plugin's LanguageProvider.
package com.obriro.elements.service.language;

import java.util.Set;

public interface LanguageProvider {
  Set<AbstractLanguageFacade> getLanguages();
}
