package com.obriro.database.execution2.mongo;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base Mongo Collection Edit listener that can listen for specific Execution events.
 */
public interface MongoCollectionEditListener extends EventListener {

    /**
     * Callback for once the underlying job successfully completes.
     *
     * @param result documents
     * @param userContext optional user context that will be sent to this listener.
     */
    default void onEditCompleted(@NotNull MongoCollectionEditCompletedResult result, @Nullable Object userContext) {

    }

    /**
     * Callback for once the underlying job fails.
     *
     * @param result documents
     * @param userContext optional user context that will be sent to this listener.
     */
    default void onEditFailed(@NotNull MongoCollectionEditFailedResult result, @Nullable Object userContext) {
    }

    /**
     * Callback for once the execution is canceled.
     *
     * @param result documents
     * @param userContext optional user context that will be sent to this listener.
     */
    default void onEditCancelled(@NotNull MongoCollectionEditCanceledResult result, @Nullable Object userContext) {

    }
}
