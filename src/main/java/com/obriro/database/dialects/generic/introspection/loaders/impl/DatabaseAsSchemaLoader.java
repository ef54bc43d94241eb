/*
 * Presents a database loader as a schema loader, so each database it yields becomes one schema
 * entry. Advancing, the reported name and closing are each passed straight to the wrapped loader.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.loaders.DatabaseLoader;
import com.obriro.database.dialects.generic.introspection.loaders.SchemaLoader;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public class DatabaseAsSchemaLoader implements SchemaLoader {
    private final @NotNull DatabaseLoader databaseLoader;

    public DatabaseAsSchemaLoader(@NotNull DatabaseLoader databaseLoader) {
        this.databaseLoader = databaseLoader;
    }

    @Override
    public boolean next() throws SQLException {
        return this.databaseLoader.next();
    }

    @Override
    public String getSchemaName() throws SQLException {
        return this.databaseLoader.getDatabaseName();
    }

    @Override
    public void close() throws SQLException {
        this.databaseLoader.close();
    }
}
