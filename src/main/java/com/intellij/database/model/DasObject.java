package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object of a database model: a node of the tree root / database / schema / table / column...
 */
public interface DasObject extends DasNamed {
  @Override
  @NotNull String getName();

  @Nullable String getComment();

  @NotNull ObjectKind getKind();

  @Nullable DasObject getDasParent();

  /** @param kind the kind of children wanted, null for all */
  @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind);

  /** @return true if the name must be quoted (it was quoted in the database) */
  boolean isQuoted();
}
