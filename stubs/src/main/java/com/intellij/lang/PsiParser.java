// Stand-in for com.intellij.lang.PsiParser: parses a builder's tokens into a tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface PsiParser {
  ASTNode parse(IElementType root, PsiBuilder builder);
}
