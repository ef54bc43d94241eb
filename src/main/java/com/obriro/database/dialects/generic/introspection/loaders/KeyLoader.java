/*
 * Declares a loader that yields one table key constraint, together with the value types that
 * describe such a key. Key holds what all three kinds share: catalog, schema, table, constraint
 * name, kind, column list and a free-form extra string. PrimaryKey, UniqueKey and ForeignKey add
 * their own fields and each fixes the KeyType it passes up to Key. The types expose getters but no
 * setters, and lists are held by the reference the caller passed in.
 */
package com.obriro.database.dialects.generic.introspection.loaders;

import com.obriro.database.model.CascadeRule;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeyLoader extends IntrospectionLoader {
  <C extends KeyLoader.Key> C getKey() throws SQLException;

  /**
   * Each constant pairs a column label with the SQL keyword phrase for that constraint kind, and
   * each of the three subclasses below always passes its matching constant.
   */
  public static enum KeyType {
    PRIMARY_KEY("PK_NAME", "PRIMARY KEY"),
    UNIQUE_KEY("KEY_NAME", "UNIQUE"),
    FOREIGN_KEY("FK_NAME", "FOREIGN KEY");

    private final String columnName;
    private final String sqlStringValue;

    KeyType(String columnName, String sqlStringValue) {
      this.columnName = columnName;
      this.sqlStringValue = sqlStringValue;
    }

    public String getConstraintColumnName() {
      return columnName;
    }

    /**
     * Returns the keyword text as written in SQL DDL, e.g. "FOREIGN KEY" for FOREIGN_KEY.
     */
    public String getSqlStringValue() {
      return sqlStringValue;
    }
  }

  /**
   * Fields are package-private and non-final, so the subclasses' toString methods read them
   * directly and code in this package could also reassign them.
   */
  public static abstract class Key {
    @NotNull String name;
    @NotNull KeyType type;
    @NotNull String table;
    @NotNull String catalog;
    @NotNull String schema;
    @NotNull List<String> columns;
    @Nullable String extra;

    protected Key(@NotNull String catalog, @NotNull String schema, @NotNull String table,
                  @NotNull String name, @NotNull KeyType type,
                  @Nullable String extra, @NotNull List<String> columns) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
      this.type = type;
      this.table = table;
      this.columns = columns;
      this.extra = extra;
    }

    public String getName() {
      return name;
    }

    public KeyType getType() {
      return type;
    }

    public @NotNull String getCatalog() {
      return this.catalog;
    }

    public @NotNull String getSchema() {
      return this.schema;
    }

    public String getTable() {
      return table;
    }

    /**
     * Wraps the stored list in a read-only view on each call: callers cannot add or remove columns
     * through it, but later changes to the list the constructor received still show through.
     */
    public List<String> getColumns() {
      return Collections.unmodifiableList(columns);
    }

    public String getExtra() {
      return extra;
    }
  }

  public static class PrimaryKey extends Key {

    /**
     * Delegates straight to the public constructor, which passes KeyType.PRIMARY_KEY up, so both
     * routes give the same result.
     */
    public static PrimaryKey create(@NotNull String catalog, @NotNull String schema, @NotNull String table,
                             @NotNull String name, @Nullable String extra, @NotNull List<String> columns) {
        return new PrimaryKey(catalog, schema, table, name, extra, columns);
    }

    public PrimaryKey(@NotNull String catalog, @NotNull String schema, @NotNull String table,
                             @NotNull String name, @Nullable String extra, @NotNull List<String> columns) {
      super(catalog, schema, table, name, KeyType.PRIMARY_KEY, extra, columns);
    }

    @Override
    public String toString() {
      return "PrimaryKey{" +
              "name='" + name + '\'' +
              ", type=" + type +
              ", table='" + table + '\'' +
              ", catalog='" + catalog + '\'' +
              ", schema='" + schema + '\'' +
              ", columns=" + columns +
              ", extra='" + extra + '\'' +
              '}';
    }
  }

  public static class UniqueKey extends Key {
    /**
     * Boxed so each flag may be null; the getters return the value unchanged.
     */
    @Nullable Boolean isDeferrable;
    @Nullable Boolean initiallyDeferred;

    /**
     * Declared to return Key, so callers must cast to UniqueKey to reach the deferrable getters.
     * Mind the argument order: initiallyDeferred comes before isDeferrable, so create(c, s, t, n,
     * true, false, ...) gives initiallyDeferred=true and isDeferrable=false.
     */
    public static Key create(@NotNull String catalog, @NotNull String schema, @NotNull String table,
                             @NotNull String name, @Nullable Boolean initiallyDeferred, @Nullable Boolean isDeferrable,
                             @Nullable String extra, @NotNull List<String> columns) {
      return new UniqueKey(catalog, schema, table, name, KeyType.UNIQUE_KEY,
              initiallyDeferred, isDeferrable, extra, columns);
    }

    /**
     * Private, so create is the only way in, and create always passes KeyType.UNIQUE_KEY for type.
     */
    private UniqueKey(@NotNull String catalog, @NotNull String schema, @NotNull String table,
               @NotNull String name, @NotNull KeyType type,
                      @Nullable Boolean initiallyDeferred, @Nullable Boolean isDeferrable,

                      @Nullable String extra, @NotNull List<String> columns) {
        super(catalog, schema, table, name, type, extra, columns);
      this.isDeferrable = isDeferrable;
      this.initiallyDeferred = initiallyDeferred;
    }

    public @Nullable Boolean getDeferrable() {
      return isDeferrable;
    }

    public @Nullable Boolean getInitiallyDeferred() {
      return initiallyDeferred;
    }

    @Override
    public String toString() {
      return "UniqueKey{" +
              "isDeferrable=" + isDeferrable +
              ", initiallyDeferred=" + initiallyDeferred +
              ", name='" + name + '\'' +
              ", type=" + type +
              ", table='" + table + '\'' +
              ", catalog='" + catalog + '\'' +
              ", schema='" + schema + '\'' +
              ", columns=" + columns +
              ", extra='" + extra + '\'' +
              '}';
    }
  }

  /**
   * Adds where the referenced table lives, its columns, the update and delete CascadeRule values
   * and the deferrability flags to the shared Key fields.
   */
  public static class ForeignKey extends Key {
    @Nullable String refCatalog;
    @Nullable String refSchema;
    @Nullable String refTable;
    @Nullable List<String> refColumns;
    @Nullable CascadeRule updateRule;
    @Nullable CascadeRule deleteRule;
    @Nullable Boolean isDeferrable;
    @Nullable Boolean isInitiallyDeferred;

    /**
     * The argument order differs from the private constructor: here extra follows name, and
     * columns sits just before refColumns at the end. The call below reorders them, so any new
     * parameter must be placed to match in both lists.
     */
    public static ForeignKey create(@NotNull String catalog, @NotNull String schema, @NotNull String table,
                         @NotNull String name, @Nullable String extra, @NotNull String refCatalog,
                         @NotNull String refSchema, @NotNull String refTable, @NotNull CascadeRule updateRule, @NotNull CascadeRule deleteRule,
                         @Nullable Boolean isDeferrable, @Nullable Boolean isInitiallyDeferred, @NotNull List<String> columns,
                         @NotNull List<String> refColumns) {
      return new ForeignKey(catalog, schema, table, name, refCatalog, refSchema, refTable,
              updateRule, deleteRule, isDeferrable, isInitiallyDeferred,
              extra, columns, refColumns);
    }

    /**
     * Private and reached only through create; it always passes KeyType.FOREIGN_KEY up to Key.
     */
    private ForeignKey(@NotNull String catalog, @NotNull String schema, @NotNull String table, @NotNull String name,
                       @NotNull String refCatalog, @NotNull String refSchema, @NotNull String refTable,
                       @NotNull CascadeRule updateRule, @NotNull CascadeRule deleteRule,
                       @Nullable Boolean isDeferrable, @Nullable Boolean isInitiallyDeferred,
                       @Nullable String extra, @NotNull List<String> columns, @NotNull List<String> refColumns) {
      super(catalog, schema, table, name, KeyType.FOREIGN_KEY, extra, columns);
      this.refCatalog = refCatalog;
      this.refSchema = refSchema;
      this.refTable = refTable;
      this.updateRule = updateRule;
      this.deleteRule = deleteRule;
      this.isDeferrable = isDeferrable;
      this.isInitiallyDeferred = isInitiallyDeferred;
      this.refColumns = refColumns;
    }

    public @NotNull String getRefCatalog() {
      return refCatalog;
    }

    public @NotNull String getRefSchema() {
      return refSchema;
    }

    public @NotNull String getRefTable() {
      return refTable;
    }

    /**
     * Returns the stored list itself, unlike getColumns, so changes a caller makes to it reach
     * this key.
     */
    public @NotNull List<String> getRefColumns() {
      return refColumns;
    }

    public @NotNull CascadeRule getUpdateRule() {
      return updateRule;
    }

    public @NotNull CascadeRule getDeleteRule() {
      return deleteRule;
    }

    public @Nullable Boolean isDeferrable() {
      return isDeferrable;
    }

    public @Nullable Boolean getInitiallyDeferred() {
      return isInitiallyDeferred;
    }

    @Override
    public String toString() {
      // Prints the foreign-key fields first and the shared Key fields after them.
      return "ForeignKey{" +
              "refCatalog='" + refCatalog + '\'' +
              ", refSchema='" + refSchema + '\'' +
              ", refTable='" + refTable + '\'' +
              ", refColumns=" + refColumns +
              ", updateRule=" + updateRule +
              ", deleteRule=" + deleteRule +
              ", isDeferrable=" + isDeferrable +
              ", isInitiallyDeferred=" + isInitiallyDeferred +
              ", name='" + name + '\'' +
              ", type=" + type +
              ", table='" + table + '\'' +
              ", catalog='" + catalog + '\'' +
              ", schema='" + schema + '\'' +
              ", columns=" + columns +
              ", extra='" + extra + '\'' +
              '}';
    }
  }

}
