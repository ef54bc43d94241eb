// Stand-in for the IntelliJ Platform's PsiTreeUtil.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  /** @return the element itself and its descendants that are instances of one of the classes, depth first */
  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> collectElementsOfType(@Nullable PsiElement element,
                                                                                  Class<? extends T> @NotNull ... classes) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, classes, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T extends PsiElement> void collect(PsiElement element, Class<? extends T>[] classes, List<T> result) {
    for (Class<? extends T> c : classes) {
      if (c.isInstance(element)) {
        result.add((T)element);
        break;
      }
    }
    for (PsiElement child : element.getChildren()) collect(child, classes, result);
  }

  /** @return the direct children that are instances of the class */
  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> clazz) {
    List<T> result = new ArrayList<>();
    if (element != null) {
      for (PsiElement child : element.getChildren()) {
        if (clazz.isInstance(child)) result.add(clazz.cast(child));
      }
    }
    return result;
  }
}
