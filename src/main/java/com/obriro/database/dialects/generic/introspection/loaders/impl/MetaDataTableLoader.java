/*
 * Reads table descriptions from the current row of a result set shaped like the output of
 * DatabaseMetaData.getTables, exposing the catalog as the database name along with schema, name,
 * type and remarks. All five column positions are resolved once in the constructor, and each
 * getter reads its column from whatever row the cursor is on without moving it.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.loaders.TableLoader;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class MetaDataTableLoader extends AbstractResultSetLoader implements TableLoader {

    private final int catalogColumn;
    private final int schemaColumn;
    private final int nameColumn;
    private final int typeColumn;
    private final int remarksColumn;

    public MetaDataTableLoader(@NotNull final ResultSet resultSet) throws SQLException {
        // Every label must be present: findColumn throws SQLException on the first missing one, so
        // a result set that lacks REMARKS, for example, cannot be wrapped.
        super(resultSet);
        this.catalogColumn = resultSet.findColumn("TABLE_CAT");
        this.schemaColumn = resultSet.findColumn("TABLE_SCHEM");
        this.nameColumn = resultSet.findColumn("TABLE_NAME");
        this.typeColumn = resultSet.findColumn("TABLE_TYPE");
        this.remarksColumn = resultSet.findColumn("REMARKS");
    }

    @Override
    public String getDatabaseName() throws SQLException {
        return resultSet.getString(catalogColumn);
    }

    @Override
    public String getSchemaName() throws SQLException {
        return resultSet.getString(schemaColumn);
    }

    @Override
    public String getTableName() throws SQLException {
        return resultSet.getString(nameColumn);
    }

    @Override
    public String getType() throws SQLException {
        return resultSet.getString(typeColumn);
    }

    @Override
    public String getRemarks() throws SQLException {
        return resultSet.getString(remarksColumn);
    }
}
