package com.obriro.database.execution2;

import org.jetbrains.annotations.Nullable;

/**
 * The new value of one cell of an edited row.
 *
 * @param <T> the value type
 */
public final class DatabaseEditCell<T> {
    private final int columnIndex;
    @Nullable
    private final T value;

    /**
     * @param columnIndex the 1-based column index in the result set
     * @param value the new value
     */
    public DatabaseEditCell(int columnIndex, @Nullable T value) {
        this.columnIndex = columnIndex;
        this.value = value;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    @Nullable
    public T getValue() {
        return value;
    }
}
