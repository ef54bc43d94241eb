package com.obriro.database.dialects.mysql.introspection.loaders;

import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericKeyLoader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys of a MySQL / MariaDB schema from INFORMATION_SCHEMA, whose databases are the model's schemas
 * (the schema name stands for the catalog too). The columns carry the names {@link GenericKeyLoader} reads.
 */
public class MySqlKeyLoader extends GenericKeyLoader {

    private static final String KEYS_QUERY = """
        SELECT
          c.TABLE_SCHEMA AS TABLE_CAT,
          c.TABLE_SCHEMA AS TABLE_SCHEM,
          c.TABLE_NAME AS TABLE_NAME,
          c.CONSTRAINT_NAME AS KEY_NAME,
          k.ORDINAL_POSITION AS KEY_SEQ,
          k.COLUMN_NAME AS COLUMN_NAME,
          c.CONSTRAINT_NAME AS PK_NAME,
          'NO' AS is_deferrable,
          'NO' AS initially_deferred
        FROM information_schema.TABLE_CONSTRAINTS c
          JOIN information_schema.KEY_COLUMN_USAGE k
            ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA
              AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME
              AND k.TABLE_SCHEMA = c.TABLE_SCHEMA
              AND k.TABLE_NAME = c.TABLE_NAME
        WHERE c.TABLE_SCHEMA = ? AND c.CONSTRAINT_TYPE = ? %s
        ORDER BY 1, 2, 3, 4, 5
        """;

    private static final String FOREIGN_KEYS_QUERY = """
        SELECT
          k.TABLE_SCHEMA AS FKTABLE_CAT,
          k.TABLE_SCHEMA AS FKTABLE_SCHEM,
          k.TABLE_NAME AS FKTABLE_NAME,
          k.CONSTRAINT_NAME AS FK_NAME,
          k.ORDINAL_POSITION AS KEY_SEQ,
          k.COLUMN_NAME AS FKCOLUMN_NAME,
          k.REFERENCED_TABLE_SCHEMA AS PKTABLE_CAT,
          k.REFERENCED_TABLE_SCHEMA AS PKTABLE_SCHEM,
          k.REFERENCED_TABLE_NAME AS PKTABLE_NAME,
          k.REFERENCED_COLUMN_NAME AS PKCOLUMN_NAME,
          r.UPDATE_RULE AS UPDATE_RULE,
          r.DELETE_RULE AS DELETE_RULE
        FROM information_schema.KEY_COLUMN_USAGE k
          JOIN information_schema.REFERENTIAL_CONSTRAINTS r
            ON r.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA
              AND r.CONSTRAINT_NAME = k.CONSTRAINT_NAME
              AND r.TABLE_NAME = k.TABLE_NAME
        WHERE k.TABLE_SCHEMA = ? AND k.REFERENCED_TABLE_NAME IS NOT NULL %s
        ORDER BY k.TABLE_NAME, k.CONSTRAINT_NAME, k.ORDINAL_POSITION
        """;

    public MySqlKeyLoader(@NotNull KeyLoader.KeyType keyType,
                          GenericIntrospector.@NotNull IntrospectionContext context,
                          @NotNull String schemaName,
                          @Nullable String tableName) throws SQLException {
        super(keyType, context, schemaName, schemaName, tableName);
    }

    @Override
    protected ResultSet createResultSet() throws SQLException {
        String tableFilter = tableName != null ? " AND %s.TABLE_NAME = ?" : "";
        PreparedStatement ps;
        int index = 1;
        if (keyType == KeyType.FOREIGN_KEY) {
            ps = createPreparedStatement(FOREIGN_KEYS_QUERY.formatted(tableFilter.formatted("k")));
            ps.setString(index++, schemaName);
        } else {
            ps = createPreparedStatement(KEYS_QUERY.formatted(tableFilter.formatted("c")));
            ps.setString(index++, schemaName);
            ps.setString(index++, keyType.getSqlStringValue());
        }
        if (tableName != null) {
            ps.setString(index, tableName);
        }
        return ps.executeQuery();
    }
}
