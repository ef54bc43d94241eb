// Stand-in for JetBrains' org.jetbrains.concurrency.Promises.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

public final class Promises {
  private static final Promise<?> RESOLVED = new Promise<>() {
  };

  private Promises() {
  }

  /** @return a promise that is already fulfilled */
  public static @NotNull Promise<?> resolvedPromise() {
    return RESOLVED;
  }
}
