/*
 * Reads database names from the current row of a catalog listing result set, such as the one
 * DatabaseMetaData.getCatalogs returns, which holds its names in the TABLE_CAT column. The column
 * index is resolved once at construction, and this class does not move the cursor itself.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.loaders.DatabaseLoader;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class MetaDataDatabaseLoader extends AbstractResultSetLoader implements DatabaseLoader {

    private final int catalogColumn;

    public MetaDataDatabaseLoader(@NotNull final ResultSet resultSet) throws SQLException {
        this(resultSet, "TABLE_CAT");
    }

    public MetaDataDatabaseLoader(@NotNull final ResultSet resultSet, @NotNull final String columnLabel) throws SQLException {
        // findColumn throws SQLException when the label is absent, so a wrong label fails at
        // construction.
        this(resultSet, resultSet.findColumn(columnLabel));
    }

    public MetaDataDatabaseLoader(@NotNull final ResultSet resultSet, final int catalogColumn) throws SQLException {
        super(resultSet);
        this.catalogColumn = catalogColumn;
    }

    @Override
    public String getDatabaseName() throws SQLException {
        return resultSet.getString(catalogColumn);
    }
}
