package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** A primary or unique key. */
public interface DasTableKey extends DasTableChild {
  boolean isPrimary();

  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();
}
