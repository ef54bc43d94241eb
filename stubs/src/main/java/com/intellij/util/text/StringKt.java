// Stand-in for the IntelliJ Platform's com.intellij.util.text.StringKt (Kotlin string helpers).
package com.intellij.util.text;

import org.jetbrains.annotations.Nullable;

public final class StringKt {
  private StringKt() {
  }

  /** @return null for null or empty (with {@code nullizeSpaces}, also blank) text, else the text */
  public static @Nullable String nullize(@Nullable String s, boolean nullizeSpaces) {
    if (s == null || s.isEmpty() || nullizeSpaces && s.isBlank()) return null;
    return s;
  }
}
