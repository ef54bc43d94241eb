/*
 * Callback interface for session events: transaction commit and rollback and their failures,
 * config changes, disposal, connection, disconnection and connection failure. Every method is an
 * empty default, so an implementer overrides only the events it needs and ignores the rest.
 */
package com.obriro.database.execution2;

import java.util.EventListener;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface DatabaseSessionListener extends EventListener {
    default void onTransactionCommit(@NotNull DatabaseSession session) {
    }

    default void onTransactionCommitFailed(@NotNull DatabaseSession session, @NotNull Throwable exception) {
    }

    default void onTransactionRollback(@NotNull DatabaseSession session) {
    }

    default void onTransactionRollbackFailed(@NotNull DatabaseSession session, @NotNull Throwable exception) {
    }

    /**
     * Gets the config, the applied changes and a map of failures from KeyId to Throwable, so a
     * listener can see which settings did not apply.
     */
    default void onConfigChanged(@NotNull DatabaseSession session, @NotNull DatabaseSessionConfig config, @NotNull DatabaseSessionConfig changes, @NotNull Map<DatabaseSessionConfig.KeyId, Throwable> failures) {
    }

    default void onSessionDisposed(@NotNull DatabaseSession session) {
    }

    default void onSessionConnected(@NotNull DatabaseSession session) {
    }

    default void onSessionDisconnected(@NotNull DatabaseSession session) {
    }

    default void onSessionConnectionFailed(@NotNull DatabaseSession session, @NotNull Throwable exception) {
    }
}
