// Stand-in for the IntelliJ Platform's CodeStyle: the code style settings of a project.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public final class CodeStyle {
  private static final CodeStyleSettings DEFAULT = new CodeStyleSettings();

  private CodeStyle() {
  }

  public static @NotNull CodeStyleSettings getSettings(@NotNull Project project) {
    return DEFAULT;
  }
}
