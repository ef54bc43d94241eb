// Stand-in for the IntelliJ Platform's EditorColorsScheme: styles by key (a fixed light scheme here).
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

public class EditorColorsScheme {
    private final Map<TextAttributesKey, TextAttributes> attributes = Map.of(
            DefaultLanguageHighlighterColors.KEYWORD, new TextAttributes(new Color(0, 0, 128), null, null, null, Font.BOLD),
            DefaultLanguageHighlighterColors.STRING, new TextAttributes(new Color(0, 128, 0), null, null, null, Font.PLAIN),
            DefaultLanguageHighlighterColors.NUMBER, new TextAttributes(new Color(0, 0, 255), null, null, null, Font.PLAIN));

    /** The key's style, else its fallback's, else a plain one. */
    public TextAttributes getAttributes(TextAttributesKey key) {
        for (TextAttributesKey k = key; k != null; k = k.getFallbackAttributeKey()) {
            TextAttributes a = attributes.get(k);
            if (a != null) return a;
        }
        return new TextAttributes();
    }
}
