/*
 * Turns SQL or other text into HTML colored by the IDE's syntax highlighters, and quotes strings
 * as SQL literals. Each converter runs the highlighting lexer over the text, wraps each token in
 * the style of its first highlight key through StyledHtmlBuilder, and escapes XML entities. Tabs
 * in SQL are replaced by spaces matching the project's indent size for the GigaSql file type.
 * sqlToHtml falls back to escaped plain text when that language is unavailable.
 */
package com.obriro.database.util;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlUtil {

    /**
     * Unlike rawTextToHtml, this keeps tabs as they are and wraps the result in html tags.
     */
    @NotNull
    public static String jsonTextToHtml(@NotNull String rawText, @NotNull SyntaxHighlighter highlighter) {
        StyledHtmlBuilder builder = new StyledHtmlBuilder();
        Lexer lexer = highlighter.getHighlightingLexer();

        lexer.start(rawText);
        while (lexer.getTokenType() != null) {
            boolean pushed = false;
            IElementType tokenType = lexer.getTokenType();
            if (tokenType != null) {
                TextAttributesKey[] tokenHighlights = highlighter.getTokenHighlights(tokenType);
                if (tokenHighlights.length > 0) {
                    pushed = true;
                    // Only the first highlight key is used, and tokens that have none are appended
                    // unstyled.
                    builder.pushStyle(tokenHighlights[0]);
                }
            }
            String token = lexer.getTokenText();
            builder.append(StringUtil.escapeXmlEntities(token));
            lexer.advance();
            // The style is popped after advance, once for each push, so the nesting of styles
            // stays balanced.
            if (pushed) {
                builder.popStyle();
            }
        }
        return "<html>" + builder.getText() + "</html>";
    }

    @NotNull
    public static String rawTextToHtml(@NotNull Project project, @NotNull String rawText, @NotNull Language lang) {
        String indent = getIndent(project);
        StyledHtmlBuilder builder = new StyledHtmlBuilder();

        SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(lang, project, null);
        Lexer lexer = highlighter.getHighlightingLexer();

        lexer.start(rawText);
        while (lexer.getTokenType() != null) {
            boolean pushed = false;
            IElementType tokenType = lexer.getTokenType();
            if (tokenType != null) {
                TextAttributesKey[] tokenHighlights = highlighter.getTokenHighlights(tokenType);
                if (tokenHighlights.length > 0) {
                    pushed = true;
                    builder.pushStyle(tokenHighlights[0]);
                }
            }
            String token = lexer.getTokenText();
            builder.append(StringUtil.escapeXmlEntities(replaceIndent(token, indent)));
            lexer.advance();
            if (pushed) {
                builder.popStyle();
            }
        }
        // The fragment is returned without the html wrapper that jsonTextToHtml adds.
        return builder.getText().toString();
    }

    @NotNull
    public static String sqlToHtml(@NotNull Project project,
                                   @NotNull String sql) {
        Language lang = GigaSql.getGigaSqlLanguage();
        String indent = getIndent(project);
        if (lang == null) {
            // Without the GigaSql language, the SQL is only tab-expanded and escaped, with no
            // styling.
            return StringUtil.escapeXmlEntities(replaceIndent(sql, indent));
        }
        return rawTextToHtml(project, sql, lang);
    }

    @NotNull
    private static String getIndent(@NotNull Project project) {
        @Nullable LanguageFileType fileType = GigaSql.getGigaSqlFileType();
        CodeStyleSettings codeStyleSettings = CodeStyle.getSettings(project);
        // An indent size of 4, for example, turns each tab into four spaces.
        int indentSize = codeStyleSettings.getIndentSize(fileType);
        return StringUtil.repeatSymbol(' ', indentSize);
    }

    @NotNull
    private static String replaceIndent(@NotNull String s, @NotNull String indent) {
        return s.replace("\t", indent);
    }

    public static @NotNull String quoteString(@NotNull String sql) {
        // Doubles embedded single quotes, so it's becomes 'it''s'.
        return "'" + sql.replace("'", "''") + "'";
    }
}
