/*
 * Loads ClickHouse table keys through the generic key loader, restricted to primary keys. The
 * constructor fixes the key type, and doCreateKey turns each metadata row and its column list into
 * a PrimaryKey.
 */
package com.obriro.database.dialects.clickhouse.introspection.loaders;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericKeyLoader;
import com.obriro.database.introspection.IntrospectionContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClickHouseKeyLoader extends GenericKeyLoader {


    public ClickHouseKeyLoader(@NotNull IntrospectionContext<Connection, JdbcDataSource> context,
                               @NotNull String catalogName,
                               @NotNull String schemaName,
                               @Nullable String tableName) throws SQLException {
        // The key type is fixed to PRIMARY_KEY here, so callers cannot ask this loader for any
        // other kind of key.
        super(KeyType.PRIMARY_KEY, context, catalogName, schemaName, tableName);
    }

    @Override
    protected @NotNull KeyLoader.Key doCreateKey(@NotNull KeyType kType,
                                                 @NotNull Map<String, Object> row,
                                                 @NotNull List<String> columns,
                                                 @NotNull List<String> fkColumns) {
        // Any other key type that reaches this method is rejected with IllegalStateException
        // instead of building a key.
        if (kType != KeyType.PRIMARY_KEY) {
            throw new IllegalStateException("Only Primary Keys are supported for ClickHouse! (actual kType = " + kType + ")");
        }
        String catName = (String) row.get("TABLE_CAT");
        String scName = (String) row.get("TABLE_SCHEM");
        // Fill a missing catalog or schema name from the other one
        if (catName == null) catName = scName;
        // If both names are null they stay null; with TABLE_CAT "db" and TABLE_SCHEM null, both
        // names end up as "db".
        if (scName == null) scName = catName;
        String tabName = (String) row.get("TABLE_NAME");
        // The constraint name is read from whichever row column the key type names, not from a
        // fixed label.
        String indexName = (String) row.get(kType.getConstraintColumnName());
        return PrimaryKey.create(catName, scName, tabName, indexName, null, columns);
    }
}
