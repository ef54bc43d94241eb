package com.intellij.database.types;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;

/** The data type of a typed object; serialized with its registered type name in "@type". */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@type")
public interface DasType {
  @NotNull DasTypeClass getTypeClass();

  @NotNull DataType toDataType();

  @NotNull String getDescription();

  /** @return the type as written in DDL */
  default @NotNull String getSpecification() {
    return toDataType().getSpecification();
  }
}
