/*
 * Passes strings through unchanged for display and parsing; only SQL literal output changes the
 * text.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.util.SqlUtil;

import org.jetbrains.annotations.Nullable;

public class StringConverter implements DataConverter<String> {
    @Override
    public @Nullable String toString(@Nullable String value) {
        return value;
    }

    @Override
    public @Nullable String toSqlString(@Nullable String value) {
        // Null stays null; any other value, including an empty string, is handed to
        // SqlUtil.quoteString.
        final var str = toString(value);
        return str == null ? null : SqlUtil.quoteString(str);
    }

    @Override
    public @Nullable String fromString(@Nullable String str) {
        return str;
    }
}
