package com.obriro.database.dialects.mongo.execution.engine;

import com.obriro.database.execution2.AbstractDatabaseSessionSupport;
import com.obriro.database.execution2.DatabaseSessionConfig;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.mongodb.client.MongoClient;

import java.util.concurrent.Executor;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sessions of MongoDB data sources: the connection is a {@link MongoClient}; MongoDB has no transactions,
 * catalogs or schemas to configure, so the session config is empty and commit/rollback do nothing.
 */
public class MongoDatabaseSessionSupport extends AbstractDatabaseSessionSupport<MongoClient> {

    @Override
    public @NotNull Dbms getDbms() {
        return Dbms.MONGO;
    }

    @Override
    public @NotNull Class<MongoClient> getConnectionClass() {
        return MongoClient.class;
    }

    @Override
    public @NotNull DatabaseSessionConfig createDefaultSessionConfig(@NotNull RawDataSource dataSource) {
        return new DatabaseSessionConfig();
    }

    @Override
    protected void doSetConfigParameter(@NotNull MongoClient connection, @NotNull DatabaseSessionConfig.KeyId key, @NotNull Object newValue) {
        throw new UnsupportedOperationException("MongoDB sessions have no parameter " + key);
    }

    @Override
    protected void doCommit(@NotNull MongoClient connection) {
    }

    @Override
    protected void doRollback(@NotNull MongoClient connection) {
    }

    @Override
    protected void doCleanup(@NotNull MongoClient connection) {
    }

    @Override
    protected void doAbort(@NotNull MongoClient connection, Executor executor) {
        // Closing the client fails the operations running on it
        connection.close();
    }

    @Override
    protected void doKeepAlive(@NotNull MongoClient connection, @Nullable String keepAliveQuery) {
        connection.getDatabase("admin").runCommand(new Document("ping", 1));
    }
}
