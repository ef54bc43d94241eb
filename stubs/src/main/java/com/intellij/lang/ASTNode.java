// Stand-in for com.intellij.lang.ASTNode: a node of the syntax tree a parser builds.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  IElementType getElementType();

  String getText();

  ASTNode getTreeParent();

  ASTNode[] getChildren(com.intellij.psi.tree.TokenSet filter);

  PsiElement getPsi();
}
