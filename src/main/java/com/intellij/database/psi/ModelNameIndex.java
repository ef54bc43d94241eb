package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** The objects of a model by name. */
public interface ModelNameIndex {
  @NotNull Collection<String> getAllNames();

  @NotNull Collection<DasObject> getObjectsByName(@NotNull String name);

  @NotNull JBIterable<DasObject> getObjectsByNameInsensitive(@NotNull String name);
}
