/*
 * Adjusts the JDBC column metadata for Ignite before the generic service builds a DasType, and
 * reads each column's Java type from SYS.TABLE_COLUMNS. getDataTypeSpecifications returns
 * IgniteColumnInfo values keyed by table and column. When createDasType is given one of them,
 * OTHER columns whose Java type is java.util.UUID are renamed UUID. Independently of that,
 * COLUMN_SIZE becomes -1 for fixed-size types with no decimal digits and for zero-length character
 * types. The metadata map is edited in place, so callers must pass a mutable map.
 */
package com.obriro.database.dialects.ignite.types;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;
import com.obriro.database.dialects.generic.types.GenericTypeService;
import com.intellij.database.types.DasType;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type handling workarounds for Ignite columns.
 */
public class IgniteTypeService extends GenericTypeService {
  private static final Logger LOG = Logger.getInstance(IgniteTypeService.class);
  //types without sensible sizes get their column size changed to -1 when they have no decimal digits
  private static final Set<String> NO_SIZE_TYPES = new HashSet<>();
  static {
    // Names are matched exactly against TYPE_NAME, so a null or differently cased name leaves the
    // size untouched.
    NO_SIZE_TYPES.add("TINYINT");
    NO_SIZE_TYPES.add("SMALLINT");
    NO_SIZE_TYPES.add("BIGINT");
    NO_SIZE_TYPES.add("INTEGER");
    NO_SIZE_TYPES.add("BOOLEAN");
    NO_SIZE_TYPES.add("DOUBLE");
    NO_SIZE_TYPES.add("DATE");
    NO_SIZE_TYPES.add("TIME");
    NO_SIZE_TYPES.add("TIMESTAMP");
    NO_SIZE_TYPES.add("OTHER");
  }

  @Override
  public @NotNull <T extends ColumnInfo> DasType createDasType(@Nullable T columnInfo, @NotNull Map<String, Object> metadataProperties) {
    // A non-String TYPE_NAME fails this cast, while a missing one is null and matches none of the
    // checks below.
    String type_name = (String)metadataProperties.get("TYPE_NAME");
    // Only an Integer zero matches; a missing or non-Integer DECIMAL_DIGITS skips the rewrite. For
    // example, BIGINT with COLUMN_SIZE 19 and DECIMAL_DIGITS 0 becomes COLUMN_SIZE -1.
    if (NO_SIZE_TYPES.contains(type_name) &&
        metadataProperties.get("DECIMAL_DIGITS") instanceof Integer i && i == 0) {
      metadataProperties.put("COLUMN_SIZE", -1);
    }
    // For example, VARCHAR with COLUMN_SIZE 0 becomes -1, while VARCHAR with COLUMN_SIZE 255 keeps
    // its size.
    if (("CHAR".equals(type_name) || "VARCHAR".equals(type_name))  && //character types with zero length
        metadataProperties.get("COLUMN_SIZE") instanceof Integer i && i == 0) {
      metadataProperties.put("COLUMN_SIZE", -1);
    }
    //UUID columns are reported as OTHER, the Java type tells them apart
    if (columnInfo instanceof IgniteColumnInfo ici) {
      // type_name was read before any rename, so an OTHER column with zero digits first gets size
      // -1 and is then renamed UUID.
      if (UUID.class.getName().equals(ici.javaType()) && "OTHER".equals(type_name)) {
        metadataProperties.put("TYPE_NAME", "UUID");
      }
    }

    // The generic builder sees the rewritten size and type name.
    return super.createDasType(columnInfo, metadataProperties);
  }

  /**
   * Reads SYS.TABLE_COLUMNS information for the given schema.
   */
  @Override
  public @NotNull Map<DataTypeColumnKey, ? extends ColumnInfo> getDataTypeSpecifications(@NotNull Connection conn, @NotNull GenericSchema schema) throws SQLException {
    try {
      QueryRunner queryRunner = new QueryRunner();
      // The schema name is bound as a query parameter rather than joined into the SQL.
      List<Map<String, Object>> result = queryRunner.query(conn,
          "SELECT TABLE_NAME, COLUMN_NAME, TYPE FROM SYS.TABLE_COLUMNS WHERE SCHEMA_NAME = ?",
          new MapListHandler(),
          new Object[]{schema.getName()});
      HashMap<DataTypeColumnKey, IgniteColumnInfo> dataTypes = new HashMap<>();
      for (Map<String, Object> stringObjectMap : result) {
        String tableName = (String)stringObjectMap.get("TABLE_NAME");
        String columnName = (String)stringObjectMap.get("COLUMN_NAME");
        // the thin driver gives the column's Java type as a Class
        String type = stringObjectMap.get("TYPE") instanceof Class<?> c ? c.getName() : (String)stringObjectMap.get("TYPE");
        // Rows that lack a table, column or type are skipped, and a later row with the same table
        // and column replaces the earlier one.
        if (tableName == null || columnName == null || type == null) continue;
        DataTypeColumnKey dataTypeColumnKey = DataTypeColumnKey.of(tableName, columnName);
        dataTypes.put(dataTypeColumnKey, new IgniteColumnInfo(dataTypeColumnKey, type));
      }
      return dataTypes;
    } catch (SQLException ex) {
      // On a query failure the schema is logged and an empty map returned, so metadata loading
      // goes on without Java types and no UUID renaming happens.
      LOG.warn("Ignite: can't read SYS.TABLE_COLUMNS for schema '" + schema + "'", ex);
      return Map.of();
    }

  }
}
