/*
 * Callbacks for a fetch, each given the result id. All three default to doing nothing, so
 * implementers override only the events they need.
 */
package com.obriro.database.execution2.mongo;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface MongoFetchListener extends EventListener {

    default void onFetchCompleted(@NotNull MongoFetchResult result, @NotNull String resultId) {

    }

    default void onFetchFailed(@NotNull String resultId, @NotNull Exception exception) {

    }

    default void onFetchCancelled(@NotNull String resultId) {
    }
}
