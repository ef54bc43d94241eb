// Stand-in for the IntelliJ Platform's SmartPointerManager: pointers hold the element and drop it once invalid.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class SmartPointerManager {
  private static final SmartPointerManager INSTANCE = new SmartPointerManager();

  private SmartPointerManager() {
  }

  public static @NotNull SmartPointerManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public static <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return () -> element.isValid() ? element : null;
  }

  public <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return createPointer(element);
  }
}
