// Stand-in for the IntelliJ Platform's ResolveState: the state passed along a reference resolution.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  private ResolveState() {
  }

  public static @NotNull ResolveState initial() {
    return INITIAL;
  }
}
