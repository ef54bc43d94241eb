// Stand-in for the IntelliJ Platform's com.intellij.util.Base64.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class Base64 {
  private Base64() {
  }

  public static @NotNull String encode(byte @NotNull [] bytes) {
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }
}
