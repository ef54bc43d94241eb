package com.intellij.database.model;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A table or a view. */
public interface DasTable extends DasSchemaChild {
  boolean isSystem();

  boolean isTemporary();

  /** @return the key/index/generation attributes of the column in this table; none for null */
  @NotNull Set<DasColumn.Attribute> getColumnAttrs(@Nullable DasColumn column);
}
