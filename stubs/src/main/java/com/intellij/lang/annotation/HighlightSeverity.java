// Stand-in for the IntelliJ Platform's HighlightSeverity.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public final class HighlightSeverity {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION");

  public final @NotNull String myName;

  private HighlightSeverity(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
