// Stand-in for com.intellij.lexer.FlexLexer: the interface of JFlex-made lexers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public interface FlexLexer {
  void yybegin(int state);

  int yystate();

  int getTokenStart();

  int getTokenEnd();

  /** @return the type of the next token, null at the end */
  IElementType advance() throws IOException;

  void reset(CharSequence buf, int start, int end, int initialState);
}
