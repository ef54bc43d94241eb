package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A configured database: its identity, connection settings and model. */
public interface DasDataSource {
  @NotNull String getName();

  @NotNull String getUniqueId();

  @NotNull Dbms getDbms();

  @Nullable String getComment();

  @NotNull DasModel getModel();

  @Nullable Version getVersion();

  @NotNull NameVersion getDatabaseVersion();

  @Nullable RawConnectionConfig getConnectionConfig();

  @Nullable String getDefaultSchema();

  @Nullable String getDefaultCatalog();

  @Nullable Icon getIcon(int flags);

  @NotNull String getDisplayName();
}
