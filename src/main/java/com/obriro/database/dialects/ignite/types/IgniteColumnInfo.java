package com.obriro.database.dialects.ignite.types;

import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;

import org.jetbrains.annotations.NotNull;

/**
 * Column info for Ignite that keeps the Java type name reported for the column, so that columns which the
 * generic metadata only describes as OTHER can still be told apart.
 */
public record IgniteColumnInfo(@NotNull DataTypeColumnKey dataTypeColumnKey, @NotNull String javaType) implements ColumnInfo {

}
