package com.obriro.database.execution2;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told how a push of row changes ended.
 */
public interface DatabaseEditListener extends EventListener {
    void onEditCompleted(@NotNull DatabaseEditCompletedResult result, @Nullable Object userContext);

    void onEditFailed(@NotNull DatabaseEditFailedResult result, @Nullable Object userContext);

    void onEditCancelled(@NotNull DatabaseEditCancelledResult result, @Nullable Object userContext);
}
