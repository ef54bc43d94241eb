/*
 * Builds an HTML fragment by appending text to a StringBuilder and wrapping it in font, italic and
 * bold tags taken from editor text attributes. Styles nest like a stack. pushStyle opens tags and
 * records the attributes, and popStyle removes the last record and closes its tags, so every push
 * needs a matching pop. Keys are resolved against the color scheme captured when the builder is
 * created.
 */
package com.obriro.database.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.Deque;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StyledHtmlBuilder {

  private final EditorColorsScheme scheme = EditorColorsUtil.getGlobalOrDefaultColorScheme();
  // null entries are kept so that every push has a matching pop
  private final Deque<TextAttributes> stack = new LinkedList<>();

  @NotNull
  private final StringBuilder text;

  public StyledHtmlBuilder() {
    this(new StringBuilder(100));
  }

  /**
   * Writes into the given builder directly, so its existing content stays and the caller sees each
   * append as it happens.
   */
  public StyledHtmlBuilder(@NotNull StringBuilder text) {
    this.text = text;
  }

  public @NotNull StringBuilder getText() {
    return text;
  }

  public @NotNull StyledHtmlBuilder pushStyle(TextAttributesKey key) {
    return pushStyle(scheme.getAttributes(key));
  }

  public @NotNull StyledHtmlBuilder pushStyle(@Nullable TextAttributes attributes) {
    stack.addLast(attributes);
    if (attributes != null) {
      setAttributes(attributes, true);
    }
    return this;
  }

  public @NotNull StyledHtmlBuilder popStyle() {
    // Popping with no style pushed throws, because removeLast fails on an empty deque.
    TextAttributes attributes = stack.removeLast();
    if (attributes != null) {
      setAttributes(attributes, false);
    }
    return this;
  }

  private void setAttributes(@Nullable TextAttributes attributes, boolean push) {
    if (attributes == null) return;
    int fontType = attributes.getFontType();
    Color foregroundColor = attributes.getForegroundColor();

    if (push) {
      if (foregroundColor != null) {
        append("<font")
            .append(" color=\"#")
            .append(ColorUtil.toHex(foregroundColor))
            .append("\"");
        // The background color is written only inside the font tag, so attributes with a
        // background but no foreground add no color markup.
        Color bgColor = attributes.getBackgroundColor();
        if (bgColor != null) {
          append(" bgcolor=\"#")
              .append(ColorUtil.toHex(bgColor))
              .append("\"");
        }
        append(">");
      }
      if ((fontType & Font.ITALIC) != 0) {
        append("<i>");
      }
      if ((fontType & Font.BOLD) != 0) {
        append("<b>");
      }
    } else {
      // Tags close in the order bold, italic, font, the reverse of opening, so they nest properly;
      // for bold italic red text the push writes font, i, b and the pop writes /b, /i, /font.
      if ((fontType & Font.BOLD) != 0) {
        append("</b>");
      }
      if ((fontType & Font.ITALIC) != 0) {
        append("</i>");
      }
      if (foregroundColor != null) {
        append("</font>");
      }
    }
  }

  /**
   * Text is appended verbatim, without HTML escaping, and null adds nothing.
   */
  public @NotNull StyledHtmlBuilder append(@Nullable String it) {
    if (it != null) {
      text.append(it);
    }
    return this;
  }

  public @NotNull StyledHtmlBuilder append(@Nullable String it, @Nullable TextAttributesKey key) {
    return pushStyle(key).append(it).popStyle();
  }
}
