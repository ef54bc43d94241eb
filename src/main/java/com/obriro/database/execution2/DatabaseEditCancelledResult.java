package com.obriro.database.execution2;

import java.sql.SQLWarning;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The push of row changes was cancelled; the rows listed were changed before that.
 */
public final class DatabaseEditCancelledResult extends DatabaseEditResult {
    public DatabaseEditCancelledResult(@NotNull DatabaseExecutionResult.OperationResultKey resultKey,
                                       @NotNull List<DatabaseEditRow> deleted, @NotNull List<DatabaseEditRow> updated,
                                       @NotNull List<DatabaseEditRow> inserted, @NotNull Map<Integer, Integer> rowMapping,
                                       int lastRowIndex, @NotNull Duration editTime, @Nullable SQLWarning warning) {
        super(resultKey, deleted, updated, inserted, rowMapping, lastRowIndex, editTime, warning);
    }
}
