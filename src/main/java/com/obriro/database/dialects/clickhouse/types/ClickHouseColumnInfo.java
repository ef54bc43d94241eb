/*
 * Holds one ClickHouse column's metadata as read from a system.columns row, keyed by table and
 * column name, and prints every component in its string form.
 */
package com.obriro.database.dialects.clickhouse.types;

import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * When ClickHouseTypeService builds this record, the Long components are never null, because
 * ResultSet.getLong turns SQL NULL into 0; the two default fields stay null for NULL.
 */
public record ClickHouseColumnInfo(
        @NotNull DataTypeColumnKey key,
        @NotNull String type,
        @NotNull Long position,
        @NotNull Long numericPrecision,
        @NotNull Long numericPrecisionRadix,
        @NotNull Long numericScale,
        @NotNull Long datetimePrecision,
        @Nullable String defaultExpression,
        @Nullable String defaultKind
) implements ColumnInfo {
    /**
     * String components are wrapped in single quotes, so a null default prints as 'null'.
     */
    @Override
    public @NotNull String toString() {
        return "ClickHouseColumnInfo{" +
                "key=" + key +
                ", type='" + type + '\'' +
                ", position=" + position +
                ", numericPrecision=" + numericPrecision +
                ", numericPrecisionRadix=" + numericPrecisionRadix +
                ", numericScale=" + numericScale +
                ", datetimePrecision=" + datetimePrecision +
                ", defaultExpression='" + defaultExpression + '\'' +
                ", defaultKind='" + defaultKind + '\'' +
                '}';
    }
}
