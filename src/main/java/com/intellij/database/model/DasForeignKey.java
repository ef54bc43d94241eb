package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DasForeignKey extends DasTableChild {
  @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

  @Nullable String getRefTableName();

  @Nullable String getRefTableSchema();

  @Nullable String getRefTableCatalog();

  @Nullable DasTable getRefTable();

  @NotNull MultiRef<? extends DasTypedObject> getRefColumns();

  RuleAction getUpdateRule();

  RuleAction getDeleteRule();

  Deferrability getDeferrability();

  /** ON UPDATE / ON DELETE action */
  enum RuleAction {
    CASCADE, RESTRICT, SET_NULL, SET_DEFAULT, NO_ACTION
  }

  enum Deferrability {
    NOT_DEFERRABLE, INITIALLY_DEFERRED, INITIALLY_IMMEDIATE
  }
}
