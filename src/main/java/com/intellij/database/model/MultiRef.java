package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered list of references by name (e.g. the columns of a key), resolved lazily.
 */
public interface MultiRef<T> {
  /** @return the referenced names, in order */
  @NotNull Iterable<String> names();

  /** @return the resolved targets, in order; null where a name does not resolve */
  @NotNull Iterable<T> resolveObjects();
}
