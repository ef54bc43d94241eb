/*
 * Holds an immutable snapshot of one result-set column's JDBC metadata, together with the Java
 * class and DataConverter chosen for its values. The package-private constructor reads every
 * property from ResultSetMetaData at once, so the getters afterwards only return stored fields.
 * Table name, schema name and both writability flags go through getSafeMetaData, which falls back
 * to a default when the driver throws. withConverter copies the snapshot with a different
 * converter.
 */
package com.obriro.database.execution2;

import com.obriro.database.dataaccess.DataConverter;
import com.intellij.openapi.diagnostic.Logger;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class ColumnMetaData {
  private final static Logger LOG = Logger.getInstance(ColumnMetaData.class);
  /**
   * The column index as passed to ResultSetMetaData, which JDBC numbers from 1.
   */
  private final int column;
  @NotNull
  private final Class<?> dataClass;
  @NotNull
  private final DataConverter<?> converter;
  /**
   * By JDBC, columnLabel is the SQL AS alias when one is given, while columnName is the underlying
   * column name.
   */
  private final String columnName;
  private final String columnLabel;
  private final String columnTypeName;
  private final String columnClassName;
  private final String tableName;
  private final String schemaName;
  /**
   * A java.sql.Types code for the column's SQL type.
   */
  private final int columnType;
  private final int columnDisplaySize;
  /**
   * Precision and scale are stored as the driver reports them; JDBC gives 0 where they do not
   * apply.
   */
  private final int precision;
  private final int scale;
  /**
   * One of ResultSetMetaData's columnNoNulls, columnNullable or columnNullableUnknown values.
   */
  private final int nullable;
  private final boolean isAutoIncrement;
  private final boolean isWritable;
  private final boolean isReadOnly;
  private final boolean isDefinitelyWritable;

  /**
   * An SQLException from any unguarded call, such as getColumnName or isNullable, propagates and
   * no object is built. Only the four properties read through getSafeMetaData tolerate driver
   * failures.
   */
  ColumnMetaData(@NotNull ResultSetMetaData metaData,
                 int column,
                 @NotNull Class<?> dataClass,
                 @NotNull DataConverter<?> converter
  ) throws SQLException {
    this(column, dataClass, converter,
         metaData.getColumnName(column),
         metaData.getColumnLabel(column),
         metaData.getColumnTypeName(column),
         metaData.getColumnClassName(column),

         getSafeMetaData(column, metaData::getTableName, ""),
         getSafeMetaData(column, metaData::getSchemaName, ""),

         metaData.getColumnType(column),
         metaData.getColumnDisplaySize(column),
         metaData.getPrecision(column),
         metaData.getScale(column),
         metaData.isNullable(column),
         metaData.isAutoIncrement(column),
         getSafeMetaData(column, metaData::isWritable, false),
         metaData.isReadOnly(column),
         getSafeMetaData(column, metaData::isDefinitelyWritable, false)
    );

  }

  /**
   * Stores the values as given, with no checks. Both the reading constructor and withConverter go
   * through here, so every field is assigned in one place.
   */
  private ColumnMetaData(int column,
                         @NotNull Class<?> dataClass,
                         @NotNull DataConverter<?> converter,
                         String columnName,
                         String columnLabel,
                         String columnTypeName,
                         String columnClassName,
                         String tableName,
                         String schemaName,
                         int columnType,
                         int columnDisplaySize,
                         int precision,
                         int scale,
                         int nullable,
                         boolean isAutoIncrement,
                         boolean isWritable,
                         boolean isReadOnly,
                         boolean isDefinitelyWritable) {
    this.column = column;
    this.dataClass = dataClass;
    this.converter = converter;
    this.columnName = columnName;
    this.columnLabel = columnLabel;
    this.columnTypeName = columnTypeName;
    this.columnClassName = columnClassName;
    this.tableName = tableName;
    this.schemaName = schemaName;
    this.columnType = columnType;
    this.columnDisplaySize = columnDisplaySize;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
    this.isAutoIncrement = isAutoIncrement;
    this.isWritable = isWritable;
    this.isReadOnly = isReadOnly;
    this.isDefinitelyWritable = isDefinitelyWritable;
  }

  /**
   * Returns a new instance with every field copied except the converter. The receiver is left
   * unchanged, so code that already holds it keeps the old converter.
   */
  public ColumnMetaData withConverter(@NotNull DataConverter<?> newConverter) {
    return new ColumnMetaData(column, dataClass, newConverter,
                              columnName, columnLabel, columnTypeName, columnClassName,
                              tableName, schemaName,
                              columnType, columnDisplaySize, precision, scale,
                              nullable, isAutoIncrement, isWritable, isReadOnly, isDefinitelyWritable
    );
  }

  public int getColumn() {
    return column;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getColumnLabel() {
    return columnLabel;
  }

  public int getColumnDisplaySize() {
    return columnDisplaySize;
  }

  public int getColumnType() {
    return columnType;
  }

  public String getColumnTypeName() {
    return columnTypeName;
  }

  public String getColumnClassName() {
    return columnClassName;
  }

  @NotNull
  public Class<?> getDataClass() {
    return dataClass;
  }

  public String getTableName() {
    return tableName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  @NotNull
  public DataConverter<?> getConverter() {
    return converter;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public int getNullable() {
    return nullable;
  }

  public boolean isAutoIncrement() {
    return isAutoIncrement;
  }

  public boolean isWritable() {
    return isWritable;
  }

  public boolean isReadOnly() {
    return isReadOnly;
  }

  public boolean isDefinitelyWritable() {
    return isDefinitelyWritable;
  }

  /**
   * Shaped like a metadata getter that takes a column index but may throw SQLException, so method
   * references such as metaData::getTableName fit it.
   */
  @FunctionalInterface
  private interface MetadataFunction<T> {
    T apply(int col) throws SQLException;
  }

  /**
   * Catches any Exception, not only SQLException, so a driver that throws an unchecked error for a
   * property still yields a value. Example: if getTableName throws, tableName becomes the ""
   * default and the failure is logged only at debug level.
   */
  private static <T> T getSafeMetaData(int column, MetadataFunction<T> call, T defaultValue) {
    try {
      return call.apply(column);
    }
    catch (Exception ex) {
      LOG.debug("While calling resultSet metadata for column " + column + ", returning default value " + defaultValue, ex);
    }
    return defaultValue;
  }

  /**
   * Lists every field, converter included, with the string-typed fields quoted.
   */
  @Override
  public String toString() {
    return "ColumnMetaData{" +
           "column=" + column + ", " +
           "dataClass=" + dataClass + ", " +
           "converter=" + converter + ", " +
           "columnName='" + columnName + '\'' +
           ", columnLabel='" + columnLabel + '\'' +
           ", columnTypeName='" + columnTypeName + '\'' +
           ", columnClassName='" + columnClassName + '\'' +
           ", tableName='" + tableName + '\'' +
           ", schemaName='" + schemaName + '\'' +
           ", columnType=" + columnType +
           ", columnDisplaySize=" + columnDisplaySize +
           ", precision=" + precision +
           ", scale=" + scale +
           ", nullable=" + nullable +
           ", isAutoIncrement=" + isAutoIncrement +
           ", isWritable=" + isWritable +
           ", isReadOnly=" + isReadOnly +
           ", isDefinitelyWritable=" + isDefinitelyWritable +
           '}';
  }

}
