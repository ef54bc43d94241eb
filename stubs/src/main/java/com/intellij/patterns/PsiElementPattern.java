// Stand-in for com.intellij.patterns.PsiElementPattern: conditions on a PSI element and the tree around it.
package com.intellij.patterns;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Arrays;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final Predicate<PsiElement> condition;

  PsiElementPattern(Predicate<PsiElement> condition) {
    this.condition = condition;
  }

  @Override
  public boolean accepts(Object o) {
    return o instanceof PsiElement element && condition.test(element);
  }

  private Self and(Predicate<PsiElement> more) {
    return (Self) new Capture<T>(condition.and(more));
  }

  /** The element or one of its parents is accepted. */
  public Self inside(ElementPattern<?> pattern) {
    return and(e -> {
      for (PsiElement p = e; p != null; p = p.getParent()) if (pattern.accepts(p)) return true;
      return false;
    });
  }

  public Self inside(Class<? extends PsiElement> aClass) {
    return inside(new Capture<>(aClass::isInstance));
  }

  public Self withParent(ElementPattern<?> pattern) {
    return withSuperParent(1, pattern);
  }

  public Self withParent(Class<? extends PsiElement> aClass) {
    return withSuperParent(1, aClass);
  }

  public Self withSuperParent(int level, Class<? extends PsiElement> aClass) {
    return withSuperParent(level, new Capture<>(aClass::isInstance));
  }

  private Self withSuperParent(int level, ElementPattern<?> pattern) {
    return and(e -> {
      PsiElement p = e;
      for (int i = 0; i < level && p != null; i++) p = p.getParent();
      return p != null && pattern.accepts(p);
    });
  }

  public Self andNot(ElementPattern<?> pattern) {
    return and(e -> !pattern.accepts(e));
  }

  public Self withElementType(IElementType type) {
    return and(e -> e instanceof ASTWrapperPsiElement w && w.getNode().getElementType() == type);
  }

  /** The leaf before the element has one of the texts. */
  public Self afterLeaf(String... texts) {
    return and(e -> {
      PsiElement p = e;
      while (p != null && p.getPrevSibling() == null) p = p.getParent();
      if (p == null) return false;
      PsiElement leaf = p.getPrevSibling();
      for (PsiElement[] children = leaf.getChildren(); children.length > 0; children = leaf.getChildren()) {
        leaf = children[children.length - 1];
      }
      return Arrays.asList(texts).contains(leaf.getText());
    });
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    Capture(Predicate<PsiElement> condition) {
      super(condition);
    }
  }
}
