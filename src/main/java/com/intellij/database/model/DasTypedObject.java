package com.intellij.database.model;

import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An object with a data type: a column, an argument, an attribute. */
public interface DasTypedObject extends DasObject {
  @NotNull DasType getDasType();

  boolean isNotNull();

  /** @return the default value expression, or null */
  @Nullable String getDefault();
}
