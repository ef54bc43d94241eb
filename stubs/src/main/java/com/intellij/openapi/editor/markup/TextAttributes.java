// Stand-in for the IntelliJ Platform's TextAttributes: colours and font style of text.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes {
    private Color foreground, background;
    private int fontType = Font.PLAIN;

    public TextAttributes() {
    }

    public TextAttributes(Color foreground, Color background, Color effectColor, Object effectType, int fontType) {
        this.foreground = foreground;
        this.background = background;
        this.fontType = fontType;
    }

    public Color getForegroundColor() {
        return foreground;
    }

    public void setForegroundColor(Color c) {
        foreground = c;
    }

    public Color getBackgroundColor() {
        return background;
    }

    public void setBackgroundColor(Color c) {
        background = c;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }
}
