/*
 * An immutable value key that pairs a table name with a column name. Equal pairs hash alike, so
 * the key can index maps such as the one returned by getDataTypeSpecifications.
 */
package com.obriro.database.dialects.generic.types;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DataTypeColumnKey {
  private final String tableName;
  private final String columnName;

  /**
   * The only way to create a key, since the constructor is private.
   */
  public static DataTypeColumnKey of(@NotNull String tableName, @NotNull String columnName) {
    return new DataTypeColumnKey(tableName, columnName);
  }

  private DataTypeColumnKey(@NotNull String tableName, @NotNull String columnName) {
    this.tableName = tableName;
    this.columnName = columnName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  @Override
  public boolean equals(Object o) {
    // Comparing exact classes means an instance of a subclass never equals a plain key.
    // Objects.equals still tolerates null names even though the parameters are marked NotNull.
    if (o == null || getClass() != o.getClass()) return false;
    DataTypeColumnKey that = (DataTypeColumnKey) o;
    return Objects.equals(tableName, that.tableName) &&
        Objects.equals(columnName, that.columnName);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping hashing consistent with equality.
    return Objects.hash(tableName, columnName);
  }

  @Override
  public String toString() {
    return "DataTypeColumnKey{tableName='" + tableName + "', columnName='" + columnName + "'}";
  }
}
