/*
 * Adapts a plain JDBC Connection to the abstract session support, with no dialect-specific
 * handling. Each hook maps straight onto a standard java.sql.Connection call: configuration keys
 * become setters, commit and rollback pass through, cleanup discards open work, and keep-alive
 * runs a query or a validity check.
 */
package com.obriro.database.dialects.generic.execution.engine;

import com.obriro.database.execution2.AbstractDatabaseSessionSupport;
import com.obriro.database.execution2.DatabaseSessionConfig;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericDatabaseSessionSupport extends AbstractDatabaseSessionSupport<Connection> {
    
    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.UNKNOWN;
    }
    
    @Override
    public @NotNull Class<Connection> getConnectionClass() {
        return Connection.class;
    }
    
    @Override
    public @NotNull DatabaseSessionConfig createDefaultSessionConfig(@NotNull RawDataSource dataSource) {
        // Registers the four keys the generic connection understands. Transaction isolation is
        // registered but gets no value here. Auto-commit starts on, and catalog and schema take
        // the data source's defaults, which may be null if the source defines none.
        DatabaseSessionConfig config = new DatabaseSessionConfig();
        config.getKeys().put(DatabaseSessionConfig.KeyId.AUTO_COMMIT, DatabaseSessionConfig.AUTO_COMMIT);
        config.getKeys().put(DatabaseSessionConfig.KeyId.TRANSACTION_ISOLATION, DatabaseSessionConfig.TRANSACTION_ISOLATION);
        config.getKeys().put(DatabaseSessionConfig.KeyId.CATALOG, DatabaseSessionConfig.CATALOG);
        config.getKeys().put(DatabaseSessionConfig.KeyId.SCHEMA, DatabaseSessionConfig.SCHEMA);
        config.setAutoCommit(true);
        config.setCatalog(dataSource.getDefaultCatalog());
        config.setSchema(dataSource.getDefaultSchema());
        return config;
    }
    
    @Override
    protected void doSetConfigParameter(@NotNull Connection connection, @NotNull DatabaseSessionConfig.KeyId keyId, @NotNull Object value) throws SQLException {
        // Each value is cast to the type its JDBC setter takes, so a value of the wrong type fails
        // with ClassCastException; any other key raises SQLException.
        switch (keyId) {
            case AUTO_COMMIT -> connection.setAutoCommit((Boolean) value);
            case TRANSACTION_ISOLATION -> connection.setTransactionIsolation((Integer) value);
            case CATALOG -> connection.setCatalog((String) value);
            case SCHEMA -> connection.setSchema((String) value);
            default -> throw new SQLException("Unexpected configuration key: " + keyId);
        }
    }
    
    @Override
    protected void doCommit(@NotNull Connection connection) throws SQLException {
        connection.commit();
    }
    
    @Override
    protected void doRollback(@NotNull Connection connection) throws SQLException {
        connection.rollback();
    }
    
    @Override
    protected void doCleanup(@NotNull Connection connection) throws SQLException {
        // In auto-commit mode nothing is pending and a JDBC rollback would throw, so rollback only
        // runs when a transaction may still be open.
        if (!connection.getAutoCommit()) {
            connection.rollback();
        }
    }
    
    @Override
    protected void doAbort(@NotNull Connection connection, Executor executor) throws SQLException {
        connection.abort(executor);
    }
    
    @Override
    protected void doKeepAlive(@NotNull Connection connection, @Nullable String query) throws SQLException {
        // The timeout of 1 passed to isValid is in seconds and its boolean result is ignored, so a
        // dead connection does not raise an error on that path.
        if (query != null) {
            // try-with-resources closes the statement even when execution fails; any result the
            // query produces is discarded.
            try (Statement statement = connection.createStatement()) {
                statement.execute(query);
            }
        } else {
            // No keep-alive query given: ping the connection with a validity check instead.
            connection.isValid(1);
        }
    }
}
