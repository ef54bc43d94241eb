package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasIndex extends DasTableChild {
  boolean isUnique();

  boolean isFunctionBased();

  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

  @NotNull Sorting getColumnSorting(@NotNull String column);

  enum Sorting {
    NONE, ASCENDING, DESCENDING
  }
}
