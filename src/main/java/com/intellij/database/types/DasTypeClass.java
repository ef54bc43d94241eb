package com.intellij.database.types;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.jetbrains.annotations.NotNull;

/** The family of a data type (e.g. "varchar"), independent of size and other arguments. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@type")
public interface DasTypeClass {
  @NotNull String getName();
}
