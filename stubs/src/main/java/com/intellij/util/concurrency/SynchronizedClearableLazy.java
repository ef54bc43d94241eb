// Stand-in for the IntelliJ Platform's SynchronizedClearableLazy: a value computed on first use, which can be dropped.
package com.intellij.util.concurrency;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class SynchronizedClearableLazy<T> {
  private final Supplier<? extends T> myInitializer;
  private T myValue;
  private boolean myInitialized;

  public SynchronizedClearableLazy(@NotNull Supplier<? extends T> initializer) {
    myInitializer = initializer;
  }

  public synchronized T getValue() {
    if (!myInitialized) {
      myValue = myInitializer.get();
      myInitialized = true;
    }
    return myValue;
  }

  public synchronized boolean isInitialized() {
    return myInitialized;
  }

  public synchronized void drop() {
    myInitialized = false;
    myValue = null;
  }
}
