// Stand-in for the IntelliJ Platform's com.intellij.model.Pointer: a way to get an object again later.
package com.intellij.model;

import org.jetbrains.annotations.Nullable;

public interface Pointer<T> {
  /** @return the object, or null if it no longer exists */
  @Nullable T dereference();
}
