// Stand-in for the IntelliJ Platform's CodeStyleManager. The host has no formatters: reformatting leaves text as it is.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  private CodeStyleManager() {
  }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /** @return the element, reformatted by the language's formatter (none here: unchanged) */
  public @NotNull PsiElement reformat(@NotNull PsiElement element) {
    return element;
  }
}
