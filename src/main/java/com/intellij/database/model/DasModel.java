package com.intellij.database.model;

import com.intellij.database.util.Casing;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A database model: the tree of objects of one data source. */
public interface DasModel {
  /** @return the description of the model's kinds and properties */
  @NotNull Object getMetaModel();

  @NotNull Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context);

  /** @return the top-level objects (databases, or schemas of a single-database model) */
  @NotNull JBIterable<? extends DasObject> getModelRoots();

  @Nullable DasNamespace getCurrentRootNamespace();

  boolean contains(@Nullable DasObject object);

  /** @return a traverser over the model, rooted at {@link #getModelRoots()} */
  @NotNull JBTreeTraverser<DasObject> traverser();
}
