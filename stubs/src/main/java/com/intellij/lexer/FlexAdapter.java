// Stand-in for com.intellij.lexer.FlexAdapter: a Lexer over a FlexLexer.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;
import java.io.UncheckedIOException;

public class FlexAdapter extends Lexer {
  private final FlexLexer flex;
  private CharSequence buffer = "";
  private IElementType tokenType;
  private int tokenStart;
  private int tokenEnd;

  public FlexAdapter(FlexLexer flex) {
    this.flex = flex;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    this.buffer = buffer;
    flex.reset(buffer, startOffset, endOffset, initialState);
    tokenEnd = startOffset;
    advance();
  }

  @Override
  public IElementType getTokenType() {
    return tokenType;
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
  public void advance() {
    try {
      tokenType = flex.advance();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    tokenStart = tokenType == null ? tokenEnd : flex.getTokenStart();
    tokenEnd = tokenType == null ? tokenEnd : flex.getTokenEnd();
  }

  @Override
  public CharSequence getBufferSequence() {
    return buffer;
  }
}
