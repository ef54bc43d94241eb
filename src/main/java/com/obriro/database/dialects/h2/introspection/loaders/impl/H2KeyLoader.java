/*
 * Loads key constraints for H2 from INFORMATION_SCHEMA by joining TABLE_CONSTRAINTS with
 * KEY_COLUMN_USAGE. The query is filtered by constraint type and schema. The inherited loader
 * keeps the key type, context and names, and calls createResultSet to get the rows.
 */
package com.obriro.database.dialects.h2.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.GenericIntrospector;
import com.obriro.database.dialects.generic.introspection.loaders.KeyLoader;
import com.obriro.database.dialects.generic.introspection.loaders.impl.GenericKeyLoader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class H2KeyLoader extends GenericKeyLoader {

    public H2KeyLoader(
        @NotNull KeyLoader.KeyType keyType,
        GenericIntrospector.@NotNull IntrospectionContext context,
        @NotNull String catalogName,
        @NotNull String schemaName,
        @Nullable String tableName
    ) throws SQLException {
        super(keyType, context, catalogName, schemaName, tableName);
    }


    /**
     * Columns are aliased to JDBC key-metadata names such as TABLE_CAT and KEY_SEQ. The constraint
     * name is returned as both PK_NAME and KEY_NAME, so a lookup by either column finds it. Rows
     * are sorted by catalog, schema, table, column and constraint name, not by KEY_SEQ.
     */
    private static final String H2_KEYS_QUERY_TEMPLATE = """
        SELECT
            tc.table_catalog as TABLE_CAT,
            tc.table_schema as TABLE_SCHEM,
            tc.table_name as TABLE_NAME,
            kcu.COLUMN_NAME,
            tc.CONSTRAINT_NAME as PK_NAME,  /* for column mapping */
            tc.CONSTRAINT_NAME as KEY_NAME, /* for column mapping */
            kcu.ORDINAL_POSITION as KEY_SEQ,
            tc.is_deferrable,
            tc.initially_deferred
          FROM
            INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS tc
          JOIN
            INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS kcu
            ON tc.CONSTRAINT_SCHEMA = kcu.CONSTRAINT_SCHEMA
            AND tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME
            AND tc.TABLE_SCHEMA = kcu.TABLE_SCHEMA
            AND tc.TABLE_NAME = kcu.TABLE_NAME
          WHERE
            tc.CONSTRAINT_TYPE = ?
            AND tc.TABLE_SCHEMA = ?
          ORDER BY 1, 2, 3, 4, 5
        """;

    @Override
    protected ResultSet createResultSet() throws SQLException {
        PreparedStatement ps = createPreparedStatement(H2_KEYS_QUERY_TEMPLATE);

        // Parameter 1 is the key type's SQL string compared with CONSTRAINT_TYPE, and parameter 2
        // is the schema. The catalog and table names are not bound, so keys for every table in the
        // schema come back.
        ps.setString(1, keyType.getSqlStringValue());
        ps.setString(2, schemaName);

        return ps.executeQuery();
    }
}
