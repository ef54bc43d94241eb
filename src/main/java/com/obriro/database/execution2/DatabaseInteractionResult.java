/*
 * Common view of a result: a non-null key that identifies it and an optional user context object.
 */
package com.obriro.database.execution2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DatabaseInteractionResult {
    @NotNull Object getResultKey();

    @Nullable Object getUserContext();
}
