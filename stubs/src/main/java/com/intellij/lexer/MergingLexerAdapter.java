// Stand-in for com.intellij.lexer.MergingLexerAdapter: joins runs of tokens of one type of the given set into one token.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class MergingLexerAdapter extends Lexer {
  private final Lexer delegate;
  private final TokenSet tokensToMerge;
  private IElementType tokenType;
  private int tokenStart;
  private int tokenEnd;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    delegate = original;
    this.tokensToMerge = tokensToMerge;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    delegate.start(buffer, startOffset, endOffset, initialState);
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
    tokenType = delegate.getTokenType();
    tokenStart = delegate.getTokenStart();
    tokenEnd = delegate.getTokenEnd();
    if (tokenType == null) return;
    delegate.advance();
    while (tokensToMerge.contains(tokenType) && delegate.getTokenType() == tokenType) {
      tokenEnd = delegate.getTokenEnd();
      delegate.advance();
    }
  }

  @Override
  public CharSequence getBufferSequence() {
    return delegate.getBufferSequence();
  }
}
