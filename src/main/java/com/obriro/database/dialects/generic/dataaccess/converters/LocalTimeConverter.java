/*
 * Converts LocalTime values, using the registry's time formatter for display and ISO time text in
 * quotes for SQL literals.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalTimeConverter extends TemporalConverter<LocalTime> {

    /**
     * For a LocalTime, ISO_TIME always writes seconds and adds a fraction only when it is nonzero.
     * 10:15 becomes 10:15:00, and 10:15:30.5 becomes 10:15:30.5.
     */
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ISO_TIME;

    private final DateTimeFormatter formatter;

    public LocalTimeConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        // LocalTime::from is handed to the superclass as the way to build a LocalTime from a
        // temporal value.
        super(LocalTime.class, LocalTime::from);
        formatter = formatRegistry.getTimeFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    public @Nullable String toSqlString(@Nullable LocalTime data) {
        // Null yields null, not the SQL keyword NULL. Otherwise SqlUtil.quoteString wraps the ISO
        // text as an SQL string literal.
        return data == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(data));
    }
}
