// Stand-in for the IntelliJ Platform's DefaultLanguageHighlighterColors: the base styles of languages.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface DefaultLanguageHighlighterColors {
    TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD");
    TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING");
    TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER");
}
