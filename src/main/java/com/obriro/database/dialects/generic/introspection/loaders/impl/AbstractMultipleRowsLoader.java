/*
 * Base for loaders that walk one JDBC result set and hand out one T per next() call. The result
 * set is created lazily on the first next() through createResultSet. Each call then asks
 * readNextOrderedRows for the following item and keeps it in current, and a null result ends the
 * iteration. Subclasses that run SQL get their statement from createPreparedStatement, so close
 * can release it together with the result set.
 */
package com.obriro.database.dialects.generic.introspection.loaders.impl;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.dialects.generic.introspection.loaders.IntrospectionLoader;
import com.obriro.database.introspection.IntrospectionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.apache.commons.dbutils.DbUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMultipleRowsLoader<T> implements IntrospectionLoader {
    protected ResultSet resultSet;

    private PreparedStatement preparedStatement;
    protected final @NotNull IntrospectionContext<Connection, JdbcDataSource> context;

    /**
     * represents currently processed "T"
     */
    protected T current;

    public AbstractMultipleRowsLoader(final @NotNull IntrospectionContext<Connection, JdbcDataSource> context) throws SQLException {
        this.resultSet = null;
        this.preparedStatement = null;
        this.context = context;
    }

    protected abstract ResultSet createResultSet() throws SQLException;

    /**
     * Allows one statement per loader, because the single field is all that close releases; a
     * second call throws IllegalStateException.
     */
    protected PreparedStatement createPreparedStatement(String sql) throws SQLException {
        if (this.preparedStatement != null) {
            throw new IllegalStateException("PreparedStatement already created");
        }
        preparedStatement = context.getConnection().prepareStatement(sql);
        preparedStatement.closeOnCompletion();
        return preparedStatement;
    }

    @Nullable
    protected abstract T readNextOrderedRows() throws SQLException;

    @Override
    public boolean next() throws SQLException {
        if (this.resultSet == null) {
            this.resultSet = createResultSet();
        }
        current = readNextOrderedRows();
        return current != null;
    }

    public T getCurrent() {
        // Throws NullPointerException before the first next() or after next() has returned false.
        return Objects.requireNonNull(current);
    }

    @Override
    public void close() throws SQLException {
        DbUtils.closeQuietly(this.resultSet);
        DbUtils.closeQuietly(this.preparedStatement);
    }
}
