package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;

import org.jetbrains.annotations.NotNull;

public interface DbColumn extends DbElement, DasColumn {
  @Override
  @NotNull DbTable getTable();
}
