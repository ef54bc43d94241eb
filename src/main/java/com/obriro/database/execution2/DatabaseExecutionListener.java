package com.obriro.database.execution2;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told about the progress of an execution of statements. Every method does nothing by default.
 */
public interface DatabaseExecutionListener extends EventListener {
    default void onExecutionStarted(@NotNull Long executionUniqueId, @Nullable Object userContext) {
    }

    default void onStatementStarted(@NotNull DatabaseExecutionResult.StatementResultKey statementKey, @Nullable Object userContext) {
    }

    default void onStatementCompleted(@NotNull DatabaseExecutionResult.StatementCompletedResult result, @Nullable Object userContext) {
    }

    default void onStatementFailed(@NotNull DatabaseExecutionResult.StatementFailedResult result, @Nullable Object userContext) {
    }

    default void onExecutionCompleted(@NotNull DatabaseInteractionResult result) {
    }

    default void onExecutionCancelled(@NotNull DatabaseInteractionResult result) {
    }

    default void onExecutionFailed(@NotNull Throwable cause, @Nullable Object userContext) {
    }
}
