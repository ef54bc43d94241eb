package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

public interface RawConnectionConfig {
  @Nullable String getUrl();

  @Nullable String getDriverClass();
}
