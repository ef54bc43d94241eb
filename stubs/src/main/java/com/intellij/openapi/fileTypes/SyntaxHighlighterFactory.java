// Stand-in for the IntelliJ Platform's SyntaxHighlighterFactory: the highlighter a language registers
// (a language stand-in that highlights implements SyntaxHighlighter itself), else one plain token per text.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;

public final class SyntaxHighlighterFactory {
    private static final IElementType TEXT = new IElementType("TEXT", null);

    private SyntaxHighlighterFactory() {
    }

    public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
        if (language instanceof SyntaxHighlighter highlighter) return highlighter;
        return new SyntaxHighlighter() {
            public Lexer getHighlightingLexer() {
                return new Lexer() {
                    private CharSequence buffer = "";
                    private int start, end;

                    public void start(CharSequence b, int s, int e, int state) {
                        buffer = b;
                        start = s;
                        end = e;
                    }

                    public IElementType getTokenType() {
                        return start < end ? TEXT : null;
                    }

                    public int getTokenStart() {
                        return start;
                    }

                    public int getTokenEnd() {
                        return end;
                    }

                    public void advance() {
                        start = end;
                    }

                    public CharSequence getBufferSequence() {
                        return buffer;
                    }
                };
            }

            public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
                return new TextAttributesKey[0];
            }
        };
    }
}
