package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.dialects.generic.introspection.loaders.IntrospectionLoader;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * A loader reading one row per item from a result set it owns.
 */
public abstract class AbstractResultSetLoader implements IntrospectionLoader {

    protected final @NotNull ResultSet resultSet;

    protected AbstractResultSetLoader(@NotNull ResultSet resultSet) throws SQLException {
        this.resultSet = resultSet;
    }

    @Override
    public boolean next() throws SQLException {
        return resultSet.next();
    }

    @Override
    public void close() throws SQLException {
        resultSet.close();
    }
}
