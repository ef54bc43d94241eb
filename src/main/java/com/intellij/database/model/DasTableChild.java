package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** An object that belongs to a table (column, key, index, trigger...). */
public interface DasTableChild extends DasSchemaChild {
  @Nullable DasTable getTable();
}
