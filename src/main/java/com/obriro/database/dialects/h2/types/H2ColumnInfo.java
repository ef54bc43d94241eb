package com.obriro.database.dialects.h2.types;

import com.obriro.database.dialects.generic.types.ColumnInfo;
import com.obriro.database.dialects.generic.types.DataTypeColumnKey;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column's type as H2's INFORMATION_SCHEMA.COLUMNS describes it (numbers read as 0 when NULL).
 */
public record H2ColumnInfo(@NotNull DataTypeColumnKey key,
                           @Nullable String typeName,
                           @Nullable String arrayElementTypeName,
                           Long maximumCardinality,
                           @Nullable String intervalType,
                           Long precision,
                           Long numericPrecision,
                           Long datetimePrecision,
                           Long characterMaximumLength,
                           Long scale,
                           @Nullable String domainSchema,
                           @Nullable String domainName,
                           @Nullable String columnDefault,
                           boolean generated,
                           boolean nullable,
                           boolean identity,
                           @Nullable String identityGeneration,
                           @Nullable String remarks) implements ColumnInfo {

    /**
     * @return the length or precision the type is declared with, or -1 when the type takes none
     * (integers, dates, arrays, intervals... whose precision H2 reports but which can't be written as "type(n)")
     */
    public int getPrecision() {
        String type = typeName == null ? "" : typeName.toUpperCase(Locale.ROOT);
        long value = switch (type) {
            case "CHARACTER", "CHARACTER VARYING", "VARCHAR_IGNORECASE", "BINARY", "BINARY VARYING" ->
                characterMaximumLength == null ? 0 : characterMaximumLength;
            case "NUMERIC", "DECIMAL", "DECFLOAT" -> numericPrecision == null ? 0 : numericPrecision;
            default -> 0;
        };
        return value <= 0 || value > Integer.MAX_VALUE ? -1 : (int) value;
    }

    @Override
    public Long scale() {
        return scale == null ? Long.valueOf(0) : scale;
    }

    /**
     * Adds to a normalized type name what H2 keeps apart from it: the element type and cardinality of arrays,
     * the fields of intervals.
     */
    public @NotNull String enrichTypeName(@NotNull String normalizedTypeName) {
        if ("array".equalsIgnoreCase(normalizedTypeName) && arrayElementTypeName != null) {
            String result = arrayElementTypeName + " ARRAY";
            if (maximumCardinality != null && maximumCardinality > 0 && maximumCardinality < Integer.MAX_VALUE) {
                result += "[" + maximumCardinality + "]";
            }
            return result;
        }
        if ("interval".equalsIgnoreCase(normalizedTypeName) && intervalType != null) {
            return normalizedTypeName + " " + intervalType;
        }
        return normalizedTypeName;
    }
}
