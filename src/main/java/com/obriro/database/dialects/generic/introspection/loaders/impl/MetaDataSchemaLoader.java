/*
 * Reads schema names from the current row of a schema listing result set, such as the output of
 * DatabaseMetaData.getSchemas, using its TABLE_SCHEM column by default; the index is looked up
 * once, so each read is by position.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.loaders.SchemaLoader;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class MetaDataSchemaLoader extends AbstractResultSetLoader implements SchemaLoader {

    private final int schemaColumn;

    public MetaDataSchemaLoader(@NotNull final ResultSet resultSet) throws SQLException {
        this(resultSet, resultSet.findColumn("TABLE_SCHEM"));
    }

    public MetaDataSchemaLoader(@NotNull final ResultSet resultSet, int schemaColumn) throws SQLException {
        super(resultSet);
        this.schemaColumn = schemaColumn;
    }

    @Override
    public String getSchemaName() throws SQLException {
        return resultSet.getString(schemaColumn);
    }
}
