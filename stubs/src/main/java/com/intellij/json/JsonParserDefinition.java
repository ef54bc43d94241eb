// Stand-in for com.intellij.json.JsonParserDefinition: the host's JSON parser, lenient as completion needs it
// (unquoted names, missing values, unclosed braces); every value other than an object, an array or a string is a
// reference expression of one word.
package com.intellij.json;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import static com.intellij.json.JsonElementTypes.*;

public final class JsonParserDefinition implements ParserDefinition {
  private static final IFileElementType FILE = new IFileElementType(JsonLanguage.INSTANCE);
  private static final String PUNCTUATION = "{}[]:,";
  private static final IElementType[] PUNCTUATION_TYPES = PUNCTUATION.chars()
    .mapToObj(c -> new IElementType(String.valueOf((char)c), JsonLanguage.INSTANCE)).toArray(IElementType[]::new);

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new PsiFileBase(viewProvider, JsonLanguage.INSTANCE) {
    };
  }

  @Override
  public Lexer createLexer(Project project) {
    return new Lexer() {
      private CharSequence buffer;
      private int end, start, tokenEnd;
      private IElementType type;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        this.buffer = buffer;
        end = endOffset;
        tokenEnd = startOffset;
        advance();
      }

      @Override
      public IElementType getTokenType() {
        return type;
      }

      @Override
      public int getTokenStart() {
        return start;
      }

      @Override
      public int getTokenEnd() {
        return tokenEnd;
      }

      @Override
      public void advance() {
        start = tokenEnd;
        if (start >= end) {
          type = null;
          return;
        }
        char c = buffer.charAt(start);
        tokenEnd = start + 1;
        if (c == '"' || c == '\'') {
          while (tokenEnd < end && buffer.charAt(tokenEnd) != c) tokenEnd += buffer.charAt(tokenEnd) == '\\' ? 2 : 1;
          tokenEnd = Math.min(end, tokenEnd + 1);
          type = c == '"' ? DOUBLE_QUOTED_STRING : SINGLE_QUOTED_STRING;
        } else if (Character.isWhitespace(c)) {
          while (tokenEnd < end && Character.isWhitespace(buffer.charAt(tokenEnd))) tokenEnd++;
          type = TokenType.WHITE_SPACE;
        } else if (PUNCTUATION.indexOf(c) >= 0) {
          type = PUNCTUATION_TYPES[PUNCTUATION.indexOf(c)];
        } else {
          while (tokenEnd < end && "{}[]:,\"' \t\r\n".indexOf(buffer.charAt(tokenEnd)) < 0) tokenEnd++;
          type = IDENTIFIER;
        }
      }

      @Override
      public CharSequence getBufferSequence() {
        return buffer;
      }
    };
  }

  @Override
  public PsiParser createParser(Project project) {
    return (root, b) -> {
      PsiBuilder.Marker file = b.mark();
      while (!b.eof()) value(b);
      file.done(root);
      return b.getTreeBuilt();
    };
  }

  private static boolean is(PsiBuilder b, String punctuation) {
    return b.getTokenType() == PUNCTUATION_TYPES[PUNCTUATION.indexOf(punctuation)];
  }

  private static void value(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    if (is(b, "{") || is(b, "[")) {
      boolean object = is(b, "{");
      b.advanceLexer();
      while (!b.eof() && !is(b, object ? "}" : "]")) {
        if (is(b, ",") || is(b, ":") || is(b, object ? "]" : "}")) b.advanceLexer();
        else if (object) property(b);
        else value(b);
      }
      if (!b.eof()) b.advanceLexer();
      m.done(object ? OBJECT : ARRAY);
    } else if (java.util.Arrays.asList(PUNCTUATION_TYPES).contains(b.getTokenType())) {
      b.advanceLexer();
      m.drop();
    } else {
      IElementType type = b.getTokenType();
      b.advanceLexer();
      m.done(type == IDENTIFIER ? REFERENCE_EXPRESSION : STRING_LITERAL);
    }
  }

  private static void property(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    value(b);
    if (is(b, ":")) {
      b.advanceLexer();
      if (!b.eof() && !is(b, ",") && !is(b, "}")) value(b);
    }
    m.done(PROPERTY);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == OBJECT) return new JsonObjectImpl(node);
    if (type == PROPERTY) return new JsonPropertyImpl(node);
    if (type == STRING_LITERAL) return new JsonStringLiteralImpl(node);
    return new ASTWrapperPsiElement(node);
  }

  private static final class JsonObjectImpl extends ASTWrapperPsiElement implements JsonObject {
    JsonObjectImpl(ASTNode node) {
      super(node);
    }
  }

  private static final class JsonPropertyImpl extends ASTWrapperPsiElement implements JsonProperty {
    JsonPropertyImpl(ASTNode node) {
      super(node);
    }
  }

  private static final class JsonStringLiteralImpl extends ASTWrapperPsiElement implements JsonStringLiteral {
    JsonStringLiteralImpl(ASTNode node) {
      super(node);
    }
  }
}
