package com.obriro.database.execution2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A change of one row of a result: an update or insert with its new cells, or a delete.
 */
public final class DatabaseEditRow {
    public enum EditType {
        DELETE, UPDATE, INSERT;

        public boolean is(@NotNull DatabaseEditRow row) {
            return row.type == this;
        }
    }

    @NotNull
    private final EditType type;
    private final int rowIndex;
    @Nullable
    private final List<DatabaseEditCell<?>> cells;

    private DatabaseEditRow(@NotNull EditType type, int rowIndex, @Nullable List<DatabaseEditCell<?>> cells) {
        this.type = type;
        this.rowIndex = rowIndex;
        this.cells = cells;
    }

    @NotNull
    public static DatabaseEditRow update(int rowIndex, @NotNull List<DatabaseEditCell<?>> cells) {
        return new DatabaseEditRow(EditType.UPDATE, rowIndex, cells);
    }

    @NotNull
    public static DatabaseEditRow delete(int rowIndex) {
        return new DatabaseEditRow(EditType.DELETE, rowIndex, null);
    }

    @NotNull
    public static DatabaseEditRow insert(int rowIndex, @NotNull List<DatabaseEditCell<?>> cells) {
        return new DatabaseEditRow(EditType.INSERT, rowIndex, cells);
    }

    /**
     * @return the index of the row in the result set
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * @return the new cells, null for a delete
     */
    @Nullable
    public List<DatabaseEditCell<?>> getCells() {
        return cells;
    }

    @Override
    public String toString() {
        return type + " row " + rowIndex;
    }
}
