/*
 * Holds the formatted type specification read from the catalog for one column, and prints it
 * quoted for debugging.
 */
package com.obriro.database.dialects.postgres.types;

import com.obriro.database.dialects.generic.types.ColumnInfo;

import org.jetbrains.annotations.NotNull;

public record PostgresColumnInfo(String specification) implements ColumnInfo {
    @Override
    public @NotNull String toString() {
        return "PostgresColumnInfo{specification='" + specification + '\'' +
                '}';
    }
}
