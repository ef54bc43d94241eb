package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasNamed {
  @NotNull String getName();
}
