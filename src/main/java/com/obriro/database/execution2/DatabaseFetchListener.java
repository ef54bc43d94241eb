package com.obriro.database.execution2;

import java.sql.SQLException;
import java.util.EventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told how a fetch of result rows ended.
 */
public interface DatabaseFetchListener extends EventListener {
    void onFetchCompleted(@NotNull DatabaseFetchResult result,
                          @NotNull DatabaseExecutionResult.SelectOperationResult selectOperationResult,
                          @Nullable Object userContext);

    void onFetchFailed(@NotNull DatabaseExecutionResult.OperationResultKey resultKey, @NotNull SQLException exception,
                       @Nullable Object userContext);

    default void onFetchCancelled(@NotNull DatabaseExecutionResult.OperationResultKey resultKey, @Nullable Object userContext) {
    }
}
