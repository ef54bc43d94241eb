package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** Receives the objects visible in a scope; returns false to stop. */
public interface DasScopeProcessor {
  boolean process(@NotNull DasObject object);
}
