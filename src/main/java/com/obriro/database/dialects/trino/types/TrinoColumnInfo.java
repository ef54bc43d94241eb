/*
 * Immutable value pairing a table and column key with the Trino type name reported for that
 * column, with a readable text form for logs.
 */
package com.obriro.database.dialects.trino.types;

import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;

import org.jetbrains.annotations.NotNull;

public record TrinoColumnInfo(@NotNull DataTypeColumnKey key, @NotNull String dataType)
        implements ColumnInfo {

    /**
     * The type name is printed in single quotes, so an empty or space-padded name stays visible.
     */
    @Override
    public @NotNull String toString() {
        StringBuilder sb = new StringBuilder("TrinoColumnInfo");
        sb.append("{key=").append(key);
        sb.append(", dataType='").append(dataType).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
