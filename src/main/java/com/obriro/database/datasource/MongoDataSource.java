/*
 * Binds the generic connectable data source to a MongoDB client, which serves as its own
 * connection type, so unwrapping hands back the client unchanged.
 */
package com.obriro.database.datasource;

import com.mongodb.client.MongoClient;

import org.jetbrains.annotations.NotNull;

public interface MongoDataSource extends ConnectableDataSource<com.mongodb.client.MongoClient, MongoDataSource.ConnectionHolder> {

    interface ConnectionHolder extends ConnectableDataSource.ConnectionHolder<com.mongodb.client.MongoClient> {

    }

    @Override
    default @NotNull Class<MongoClient> getConnectionClass() {
        return com.mongodb.client.MongoClient.class;
    }

    default @NotNull com.mongodb.client.MongoClient unwrapConnection(@NotNull com.mongodb.client.MongoClient connection) {
        return connection;
    }

    /**
     * Casts and delegates to the typed overload; an argument that is not a MongoClient throws
     * ClassCastException.
     */
    @Override
    default @NotNull Object unwrapConnection(@NotNull Object connection) {
        return unwrapConnection((com.mongodb.client.MongoClient) connection);
    }
}
