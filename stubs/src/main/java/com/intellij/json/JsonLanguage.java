// Stand-in for com.intellij.json.JsonLanguage: the host's JSON language (id "JSON").
package com.intellij.json;

import com.intellij.lang.Language;

public final class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  private JsonLanguage() {
    super("JSON");
  }
}
