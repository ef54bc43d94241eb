package com.obriro.database.execution2;

import java.sql.SQLWarning;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All row changes were pushed.
 */
public final class DatabaseEditCompletedResult extends DatabaseEditResult {
    public DatabaseEditCompletedResult(@NotNull DatabaseExecutionResult.OperationResultKey resultKey,
                                       @NotNull List<DatabaseEditRow> deleted, @NotNull List<DatabaseEditRow> updated,
                                       @NotNull List<DatabaseEditRow> inserted, @NotNull Map<Integer, Integer> rowMapping,
                                       @NotNull Duration editTime, @Nullable SQLWarning warning) {
        super(resultKey, deleted, updated, inserted, rowMapping, 0, editTime, warning);
    }
}
