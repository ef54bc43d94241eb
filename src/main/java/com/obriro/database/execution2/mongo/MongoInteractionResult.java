/*
 * Base result that pairs a UUID key with an execution context and exposes both through the
 * DatabaseInteractionResult methods.
 */
package com.obriro.database.execution2.mongo;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution2.DatabaseInteractionResult;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class MongoInteractionResult implements DatabaseInteractionResult {

    private final UUID key;
    private final ExecutionContext userContext;

    public MongoInteractionResult(@NotNull UUID key, @NotNull ExecutionContext userContext) {
        this.key = key;
        this.userContext = userContext;
    }

    /**
     * Returns the UUID from the constructor, widened to Object by the interface's signature.
     */
    @Override
    public @NotNull Object getResultKey() {
        return key;
    }

    /**
     * The execution context passed as userContext in the constructor is what this returns.
     */
    @Override
    public @NotNull ExecutionContext getUserContext() {
        return userContext;
    }
}
