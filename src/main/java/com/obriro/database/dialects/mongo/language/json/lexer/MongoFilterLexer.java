package com.obriro.database.dialects.mongo.language.json.lexer;

import static com.obriro.database.dialects.mongo.language.json.psi.MongoFilterTypes.*;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.io.Reader;

/**
 * Lexer of the MongoFilter language. Outside a constructor call everything is {@code OUTER_DATA} (JSON, strings
 * read whole); {@code Name(} opens a call, in which strings, numbers, {@code null}, commas and whitespace are
 * tokens of their own until {@code )} closes it.
 */
public class MongoFilterLexer implements FlexLexer {
    public static final int YYINITIAL = 0;
    public static final int FUNCTION = 2;

    private CharSequence buffer = "";
    private int end;
    private int tokenStart;
    private int tokenEnd;
    private int state;

    public MongoFilterLexer(Reader in) {
    }

    @Override
    public void yybegin(int state) {
        this.state = state;
    }

    @Override
    public int yystate() {
        return state;
    }

    @Override
    public int getTokenStart() {
        return tokenStart;
    }

    @Override
    public int getTokenEnd() {
        return tokenEnd;
    }

    @Override
    public void reset(CharSequence buf, int start, int end, int initialState) {
        this.buffer = buf;
        this.end = end;
        this.tokenStart = this.tokenEnd = start;
        this.state = initialState;
    }

    @Override
    public IElementType advance() {
        tokenStart = tokenEnd;
        if (tokenStart >= end) {
            return null;
        }
        char c = buffer.charAt(tokenStart);
        if (state == YYINITIAL) {
            if (c == '"' || c == '\'') {
                tokenEnd = skipString(tokenStart);
            } else if (isFirstLetter(c)) {
                int afterName = skipName(tokenStart);
                int next = skipWhitespace(afterName);
                if (next < end && buffer.charAt(next) == '(') {
                    tokenEnd = next + 1;
                    state = FUNCTION;
                    return FUNCTION_OPEN;
                }
                tokenEnd = afterName;
            } else {
                tokenEnd = tokenStart + 1;
            }
            return OUTER_DATA;
        }
        if (Character.isWhitespace(c)) {
            tokenEnd = skipWhitespace(tokenStart);
            return TokenType.WHITE_SPACE;
        }
        if (c == '"' || c == '\'') {
            tokenEnd = skipString(tokenStart);
            return STRING;
        }
        tokenEnd = tokenStart + 1;
        if (c == ',') {
            return COMMA;
        }
        if (c == ')') {
            state = YYINITIAL;
            return FUNCTION_CLOSE;
        }
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            while (tokenEnd < end && isNumberPart(buffer.charAt(tokenEnd), buffer.charAt(tokenEnd - 1))) {
                tokenEnd++;
            }
            return NUMBER;
        }
        if (isFirstLetter(c)) {
            tokenEnd = skipName(tokenStart);
            return "null".contentEquals(buffer.subSequence(tokenStart, tokenEnd)) ? NULL : IDENTIFIER;
        }
        return TokenType.BAD_CHARACTER;
    }

    private static boolean isFirstLetter(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNumberPart(char c, char previous) {
        return Character.isDigit(c) || c == '.' || c == 'e' || c == 'E'
               || (c == '-' || c == '+') && (previous == 'e' || previous == 'E');
    }

    private int skipName(int offset) {
        while (offset < end && (Character.isLetterOrDigit(buffer.charAt(offset)) || buffer.charAt(offset) == '_')) {
            offset++;
        }
        return offset;
    }

    private int skipWhitespace(int offset) {
        while (offset < end && Character.isWhitespace(buffer.charAt(offset))) {
            offset++;
        }
        return offset;
    }

    /** @return the offset after the string starting at the quote at the offset (the end if it is not closed) */
    private int skipString(int offset) {
        char quote = buffer.charAt(offset);
        for (int i = offset + 1; i < end; i++) {
            char c = buffer.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == quote) {
                return i + 1;
            }
        }
        return end;
    }
}
