/*
 * Per-DBMS extension point that turns column metadata into DasType values and reads data type
 * specifications over a JDBC connection. findByDbms looks up the implementation registered for a
 * Dbms through EP and returns null for a null Dbms. Specifications can be read for one schema,
 * keyed by DataTypeColumnKey, or preloaded for a whole database and later discarded.
 */
package com.obriro.database.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.model.basic.BasicDatabase;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.types.DasType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeService {
  DbmsExtension<TypeService> EP = new DbmsExtension<>("com.obriro.database.typeService");

  static @Nullable TypeService findByDbms(@Nullable Dbms dbms) {
    return dbms == null ? null : EP.forDbms(dbms);
  }

  @NotNull
  <T extends ColumnInfo> DasType createDasType(@NotNull T columnInfo, @NotNull Map<String, Object> options);

  /**
   * Convenience overload that passes an empty immutable options map.
   */
  default <T extends ColumnInfo> @NotNull DasType createDasType(@NotNull T data) {
    return this.createDasType(data, Map.of());
  }

  @NotNull
  Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection connection, @NotNull GenericSchema schema) throws SQLException;

  void preloadDataTypeSpecifications(@NotNull Connection connection, @NotNull BasicDatabase database) throws SQLException;

  void cleanupPreloadedDataTypeSpecifications();
}
