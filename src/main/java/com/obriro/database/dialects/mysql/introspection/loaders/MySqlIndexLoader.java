package com.obriro.database.dialects.mysql.introspection.loaders;

import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.introspection.loaders.IndexLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.AbstractMultipleRowsLoader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indices of a MySQL / MariaDB schema (or of one table) from INFORMATION_SCHEMA.STATISTICS, an index per
 * group of rows.
 */
public class MySqlIndexLoader extends AbstractMultipleRowsLoader<IndexLoader.Index> implements IndexLoader {

    private static final String INDICES_QUERY = """
        SELECT TABLE_SCHEMA, TABLE_NAME, INDEX_NAME, NON_UNIQUE, SEQ_IN_INDEX, COLUMN_NAME, COLLATION,
          NULLABLE, INDEX_TYPE, INDEX_COMMENT
        FROM information_schema.STATISTICS
        WHERE TABLE_SCHEMA = ? %s
        ORDER BY TABLE_NAME, INDEX_NAME, SEQ_IN_INDEX
        """;

    private final @NotNull String schemaName;
    private final @Nullable String tableName;
    private boolean started;
    private boolean hasRow;

    public MySqlIndexLoader(GenericIntrospector.@NotNull IntrospectionContext context,
                            @NotNull String schemaName,
                            @Nullable String tableName) throws SQLException {
        super(context);
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    @Override
    protected ResultSet createResultSet() throws SQLException {
        PreparedStatement ps = createPreparedStatement(INDICES_QUERY.formatted(tableName != null ? " AND TABLE_NAME = ?" : ""));
        ps.setString(1, schemaName);
        if (tableName != null) {
            ps.setString(2, tableName);
        }
        return ps.executeQuery();
    }

    @Override
    protected @Nullable Index readNextOrderedRows() throws SQLException {
        if (!started) {
            started = true;
            hasRow = resultSet.next();
        }
        if (!hasRow) {
            return null;
        }
        String schema = resultSet.getString("TABLE_SCHEMA");
        String table = resultSet.getString("TABLE_NAME");
        String name = resultSet.getString("INDEX_NAME");
        boolean unique = resultSet.getInt("NON_UNIQUE") == 0;
        boolean nullable = false;
        String type = resultSet.getString("INDEX_TYPE");
        String comment = resultSet.getString("INDEX_COMMENT");
        List<String> columns = new ArrayList<>();
        List<String> reversed = new ArrayList<>();
        do {
            String column = resultSet.getString("COLUMN_NAME");
            if (column != null) {
                columns.add(column);
                if ("D".equals(resultSet.getString("COLLATION"))) {
                    reversed.add(column);
                }
            }
            nullable |= "YES".equals(resultSet.getString("NULLABLE"));
            hasRow = resultSet.next();
        } while (hasRow && Objects.equals(table, resultSet.getString("TABLE_NAME"))
                 && Objects.equals(name, resultSet.getString("INDEX_NAME")));
        return new Index(schema, schema, name, schema, schema, table, unique, nullable, true,
                         reversed.isEmpty() ? "A" : "D", null, comment == null || comment.isEmpty() ? null : comment, type,
                         columns, reversed);
    }

    @Override
    public Index getIndex() {
        return getCurrent();
    }
}
