package com.intellij.database.model;

import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tells how the database stores unquoted and quoted identifiers of a kind. */
public interface CasingProvider {
  Casing UNKNOWN_CASING = Casing.EXACT;

  @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context);
}
