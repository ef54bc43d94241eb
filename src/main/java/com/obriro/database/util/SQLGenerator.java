/*
 * Generates SELECT, INSERT, UPDATE and DELETE statements for a table-like model element, quoting
 * schema, table and column names with the dialect of the element's database. Column values and key
 * filters use named parameters of the form :column, so each statement is a template whose values
 * are bound separately. The private helpers append comma- or AND-separated lists and then cut the
 * trailing separator off. checkElement reports an element that has no columns.
 */
package com.obriro.database.util;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicSchema;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLGenerator {

    private SQLGenerator() {
        // util
    }

    /*
     * Public methods.
     */

    public static @NotNull String generateSelect(@NotNull BasicLikeTable element) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("SELECT ");
        // Writes only the quoted column names. For columns a and b of table t in schema s this
        // yields SELECT a, b FROM s.t, with each name quoted as the dialect requires.
        addColumns(element, buffer, true, false);
        buffer.append(" FROM ").append(getSchemaAnTableName(element)).append(";");
        return buffer.toString();
    }

    public static @NotNull String generateInsert(@NotNull BasicLikeTable element) {
        StringBuilder buffer = new StringBuilder();
        String tableName = getSchemaAnTableName(element);
        buffer.append("INSERT INTO ").append(tableName).append(" (");
        addColumns(element, buffer, true, false);
        buffer.append(") ").append("VALUES (");
        // This second pass writes the matching :column parameters in the same column order, so
        // VALUES lines up with the column list.
        addColumns(element, buffer, false, true);
        buffer.append(");");
        return buffer.toString();
    }

    public static @NotNull String generateUpdate(@NotNull BasicLikeTable element) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("UPDATE ").append(getSchemaAnTableName(element)).append(" SET ");
        // requireNonNull throws NullPointerException when the element has no model.
        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(
                Objects.requireNonNull(element.getModel()).getRoot().getDbms());
        DasUtil.getColumns(element).forEach(column -> {
            String columnName = column.getName();
            buffer.append(dialect.escapeAndQuoteName(columnName))
                    .append(" = ")
                    .append(":")
                    .append(columnName)
                    .append(", ");
        });
        // Removes the ", " after the last assignment, so "a" = :a, "b" = :b, becomes "a" = :a, "b"
        // = :b.
        buffer.delete(buffer.length() - 2, buffer.length());
        buffer.append(" WHERE ");
        addPrimaryKeys(element, buffer);
        buffer.append(";");
        return buffer.toString();
    }

    public static String generateDelete(@NotNull BasicLikeTable element) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("DELETE FROM ").append(getSchemaAnTableName(element)).append(" WHERE ");
        addPrimaryKeys(element, buffer);
        buffer.append(";");
        return buffer.toString();
    }


    /*
     * Private methods.
     */

    private static void addPrimaryKeys(@NotNull BasicElement element,
                                       StringBuilder sql) {
        // Builds a conjunction of key equalities such as "id" = :id AND "ver" = :ver. The left
        // side uses the quoted name and the parameter uses the raw column name.
        DasTableKey primaryKey = DasUtil.getPrimaryKey(element);
        if (primaryKey != null) {
            Iterable<String> names = primaryKey.getColumnsRef().names();
            DatabaseDialect dialect = DatabaseDialect.EP.forDbms(
                    Objects.requireNonNull(element.getModel()).getRoot().getDbms());
            names.forEach(name -> sql.append(dialect.escapeAndQuoteName(name))
                    .append(" = :")
                    .append(name)
                    .append(" AND "));
            // Cuts the final " AND ", which is five characters long, after the last key column.
            sql.delete(sql.length() - 5, sql.length());
        } else {
            // Without a primary key the filter matches no row, so the generated UPDATE or DELETE
            // changes nothing.
            sql.append("1 = 0");
        }
    }

    /**
     * @param append  SELECT { quoted column names } or INSERT INTO ({ quoted column names })
     * @param numbers VALUES ({ :column parameters })
     */
    private static void addColumns(@NotNull BasicElement element,
                                   StringBuilder sql, boolean append, boolean numbers) {
        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(
                Objects.requireNonNull(element.getModel()).getRoot().getDbms());
        DasUtil.getColumns(element).forEach(column -> {
            String alias = column.getName();
            // append takes precedence over numbers. When both are false, the raw, unquoted names
            // are written.
            if (append) {
                alias = dialect.escapeAndQuoteName(alias);
            } else if (numbers) {
                alias = ":" + alias;
            }
            sql.append(alias).append(", ");
        });
        sql.delete(sql.length() - 2, sql.length());
    }

    private static String getSchemaAnTableName(@NotNull BasicElement element) {
        BasicSchema schema = element.getSchema();
        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(
                Objects.requireNonNull(element.getModel()).getRoot().getDbms());
        // Without a schema only the quoted table name is returned. Otherwise schema and table are
        // quoted separately and joined with a dot.
        if (schema == null) {
            return dialect.escapeAndQuoteName(element.getName());
        }
        return dialect.escapeAndQuoteName(schema.getName())
                + "." + dialect.escapeAndQuoteName(element.getName());
    }

    public static @Nullable String checkElement(@NotNull BasicLikeTable element) {
        JBIterable<? extends DasColumn> columns = DasUtil.getColumns(element);
        // Returns a message for an element without columns, and null when statements can be
        // generated.
        if (columns.isEmpty()) {
            return String.format("Relation %s has no columns", element.getName());
        }
        return null;
    }
}
