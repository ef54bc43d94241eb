// Stand-in for com.intellij.extapi.psi.ASTWrapperPsiElement: a PSI element that wraps a node of the syntax tree.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public class ASTWrapperPsiElement extends UserDataHolderBase implements PsiElement {
  private final ASTNode node;

  public ASTWrapperPsiElement(ASTNode node) {
    this.node = node;
  }

  public ASTNode getNode() {
    return node;
  }

  @Override
  public Project getProject() {
    PsiElement parent = getParent();
    if (parent == null) throw new IllegalStateException("No project: " + this);
    return parent.getProject();
  }

  @Override
  public Language getLanguage() {
    return node.getElementType().getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  @Override
  public PsiElement getParent() {
    ASTNode parent = node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  @Override
  public PsiElement[] getChildren() {
    return Arrays.stream(node.getChildren(null)).map(ASTNode::getPsi).toArray(PsiElement[]::new);
  }

  @Override
  public PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  private PsiElement sibling(int step) {
    PsiElement parent = getParent();
    if (parent == null) return null;
    List<PsiElement> siblings = Arrays.asList(parent.getChildren());
    int index = siblings.indexOf(this) + step;
    return index >= 0 && index < siblings.size() ? siblings.get(index) : null;
  }

  @Override
  public PsiElement getNextSibling() {
    return sibling(1);
  }

  @Override
  public PsiElement getPrevSibling() {
    return sibling(-1);
  }

  @Override
  public PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent instanceof PsiFile file ? file : parent == null ? null : parent.getContainingFile();
  }

  @Override
  public TextRange getTextRange() {
    return null;
  }

  @Override
  public String getText() {
    return node.getText();
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) child.accept(visitor);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    throw new IncorrectOperationException("Read-only: " + this);
  }

  @Override
  public Icon getIcon(int flags) {
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + node.getElementType() + ")";
  }
}
