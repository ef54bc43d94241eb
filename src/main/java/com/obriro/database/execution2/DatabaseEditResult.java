package com.obriro.database.execution2;

import java.sql.SQLWarning;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of pushing row changes into a result set: the rows deleted, updated and inserted so far,
 * and how the old row indices map to the new ones.
 */
public abstract sealed class DatabaseEditResult
        permits DatabaseEditCompletedResult, DatabaseEditFailedResult, DatabaseEditCancelledResult {
    @NotNull
    private final DatabaseExecutionResult.OperationResultKey resultKey;
    @NotNull
    private final List<DatabaseEditRow> deleted;
    @NotNull
    private final List<DatabaseEditRow> updated;
    @NotNull
    private final List<DatabaseEditRow> inserted;
    @NotNull
    private final Map<Integer, Integer> rowMapping;
    private final int lastRowIndex;
    @NotNull
    private final Duration editTime;
    @Nullable
    private final SQLWarning warning;

    protected DatabaseEditResult(@NotNull DatabaseExecutionResult.OperationResultKey resultKey,
                                 @NotNull List<DatabaseEditRow> deleted, @NotNull List<DatabaseEditRow> updated,
                                 @NotNull List<DatabaseEditRow> inserted, @NotNull Map<Integer, Integer> rowMapping,
                                 int lastRowIndex, @NotNull Duration editTime, @Nullable SQLWarning warning) {
        this.resultKey = resultKey;
        this.deleted = deleted;
        this.updated = updated;
        this.inserted = inserted;
        this.rowMapping = rowMapping;
        this.lastRowIndex = lastRowIndex;
        this.editTime = editTime;
        this.warning = warning;
    }

    @NotNull
    public DatabaseExecutionResult.OperationResultKey getResultKey() {
        return resultKey;
    }

    @NotNull
    public List<DatabaseEditRow> getDeleted() {
        return deleted;
    }

    @NotNull
    public List<DatabaseEditRow> getUpdated() {
        return updated;
    }

    @NotNull
    public List<DatabaseEditRow> getInserted() {
        return inserted;
    }

    /**
     * @return old row index → row index after the deletes
     */
    @NotNull
    public Map<Integer, Integer> getRowMapping() {
        return rowMapping;
    }

    /**
     * @return the index of the row being changed when the edit stopped (0 when it completed)
     */
    public int getLastRowIndex() {
        return lastRowIndex;
    }

    @NotNull
    public Duration getEditTime() {
        return editTime;
    }

    @Nullable
    public SQLWarning getWarning() {
        return warning;
    }

    public boolean hasChanges() {
        return !deleted.isEmpty() || !updated.isEmpty() || !inserted.isEmpty();
    }
}
