// Stand-in for com.intellij.lang.PsiBuilder: the token stream a parser reads and marks into a syntax tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
  /** @return the type of the current token (whitespace skipped), null at the end */
  IElementType getTokenType();

  void advanceLexer();

  boolean eof();

  int getCurrentOffset();

  Marker mark();

  void error(String message);

  ASTNode getTreeBuilt();

  interface Marker {
    void done(IElementType type);

    /** Removes the marker, keeping what was read after it. */
    void drop();

    /** Removes the marker and goes back to where it was made. */
    void rollbackTo();
  }
}
