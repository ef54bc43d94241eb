// Stand-in for the IntelliJ Platform's Functions.
package com.intellij.util;

public final class Functions {
  private Functions() {
  }

  /** @return the identity function */
  public static <A, B> Function<A, B> id() {
    //noinspection unchecked
    return a -> (B)a;
  }
}
