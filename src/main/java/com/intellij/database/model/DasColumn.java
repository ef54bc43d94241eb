package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

public interface DasColumn extends DasTableChild, DasTypedObject {
  @Override
  @Nullable DasTable getTable();

  /** What a table knows about one of its columns ({@link DasTable#getColumnAttrs}). */
  enum Attribute {
    PRIMARY_KEY, FOREIGN_KEY, INDEX, AUTO_GENERATED, COMPUTED
  }
}
