// Stand-in for the IntelliJ Platform's MinusculeMatcher: matches names against a typed pattern.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public interface MinusculeMatcher {
  boolean matches(@NotNull String name);
}
