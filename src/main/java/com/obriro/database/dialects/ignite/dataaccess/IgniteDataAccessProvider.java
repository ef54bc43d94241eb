package com.obriro.database.dialects.ignite.dataaccess;

import com.obriro.database.dataaccess.AbstractDataAccessProvider;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.Strings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access provider for Apache Ignite.
 *
 * Ignite reports UUID columns with the JDBC type BINARY, so a BINARY column
 * may hold either raw bytes or a UUID. The column type name and, if needed,
 * the SYS.TABLE_COLUMNS system view are used to tell them apart.
 */
public class IgniteDataAccessProvider extends AbstractDataAccessProvider {

    private static final Logger LOG = Logger.getInstance(IgniteDataAccessProvider.class);

    protected IgniteDataAccessProvider() {
        super(Dbms.IGNITE);
    }

    @Override
    public @Nullable Object getDataObject(@NotNull ResultSet resultSet, @NotNull ColumnMetaData metaData, int columnIndex) throws SQLException {
        final Class<?> dataClass = metaData.getDataClass();


        // Binary columns skip the superclass conversion. The value is whatever the driver's
        // getObject returns for the column.
        if (dataClass == byte[].class) {
            // Always delegate binary data access to the driver API.
            return resultSet.getObject(columnIndex);
        }

        return super.getDataObject(resultSet, metaData, columnIndex);
    }

    /**
     * These checks run before the superclass, so a BINARY column typed UUID maps to UUID and
     * BIGINT always maps to Long, whatever its type name.
     */
    @NotNull
    @Override
    public Class<?> getDataClass(final int jdbcType, @Nullable String dbTypeName, @Nullable final String dbClassName, @NotNull final RawDataSource dataSource) {
        // BINARY column reported with type name UUID
        if ((jdbcType == Types.BINARY) && "UUID".equalsIgnoreCase(dbTypeName)) {
            return UUID.class;
        }
        // BIGINT columns are always read as Long
        if (jdbcType == Types.BIGINT) {
            return Long.class;
        }
        return super.getDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
    }

    /**
     * Resolves the Java type of a result set column.
     *
     * For a BINARY column whose type name is not UUID, the column's type is looked up
     * in SYS.TABLE_COLUMNS; if it is a UUID there, UUID is returned. Otherwise the
     * resolution falls back to {@link #getDataClass(int, String, String, RawDataSource)}.
     */
    @Override
    public @NotNull Class<?> getDataClass(@NotNull Connection connection, @NotNull ResultSetMetaData resultSetMetaData,
                                          int column, @NotNull RawDataSource dataSource) throws SQLException {
        final int jdbcType = resultSetMetaData.getColumnType(column);
        final String dbTypeName = resultSetMetaData.getColumnTypeName(column);
        final String dbClassName = resultSetMetaData.getColumnClassName(column);

        // Only BINARY columns not already named UUID need the catalog lookup. Each such column
        // costs one query against SYS.TABLE_COLUMNS per call.
        if ((jdbcType == Types.BINARY) && !"UUID".equalsIgnoreCase(dbTypeName)) {
            final String schema = resultSetMetaData.getSchemaName(column);
            final String table = resultSetMetaData.getTableName(column);
            final String columnName = resultSetMetaData.getColumnName(column);
            // Computed columns may report no schema, table or column name. They then skip the
            // lookup and resolve as plain BINARY.
            if (Strings.isNotEmpty(schema) && Strings.isNotEmpty(table) && Strings.isNotEmpty(columnName)) {
                String realType = lookupColumnJavaType(connection, schema, table, columnName);
                // endsWith matches both a bare UUID and a qualified name such as java.util.UUID. A
                // null result means no row matched or the query failed.
                if (realType != null && realType.endsWith("UUID")) {
                    // The catalog declares the column as UUID.
                    return UUID.class;
                }
            }
        }

        // Regular UUID detection and default resolution towards concrete type
        return getDataClass(jdbcType, dbTypeName, dbClassName, dataSource);
    }

    /**
     * Reads the Java type of a column from Ignite's SYS.TABLE_COLUMNS system view.
     *
     * @return the type name as stored in the system view, null if unknown or not readable.
     */
    private static @Nullable String lookupColumnJavaType(@NotNull Connection connection, @NotNull String schema,
                                                @NotNull String table, @NotNull String column) {
        // Stays null when the query fails. ScalarHandler also yields null when no row matches.
        String javaType = null;
        try {
            // Built without a DataSource, so the query runs on the caller's connection, which
            // QueryRunner leaves open.
            QueryRunner queryRunner = new QueryRunner();
            javaType = queryRunner.query(connection,
                "SELECT TYPE FROM SYS.TABLE_COLUMNS " +
                "WHERE SCHEMA_NAME = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?",
                new ScalarHandler<String>(), schema, table, column);
        } catch (SQLException e) {
            // resolution is optional, log but don't fail
            LOG.warn("Ignite: can't read SYS.TABLE_COLUMNS for schema '" + schema + "', UUID/binary " +
                    "columns in it won't be disambiguated via catalog lookup", e);
        }
        return javaType;
    }

}
