/*
 * Converts LocalDateTime values, using the registry's date-time formatter for display and a fixed
 * microsecond-precision pattern in quotes for SQL literals.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalDateTimeConverter extends TemporalConverter<LocalDateTime> {

    /**
     * Always writes six fractional digits, and a space instead of ISO's "T" between date and time.
     * A time of 10:15:30.5 is written as 10:15:30.500000, and any digits beyond microseconds are
     * dropped.
     */
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    private final DateTimeFormatter formatter;

    public LocalDateTimeConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        // LocalDateTime::from is handed to the superclass as the way to build a LocalDateTime from
        // a temporal value.
        super(LocalDateTime.class, LocalDateTime::from);
        formatter = formatRegistry.getDateTimeFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    public @Nullable String toSqlString(@Nullable LocalDateTime data) {
        // Null yields null, not the SQL keyword NULL. Otherwise SqlUtil.quoteString wraps the
        // formatted text as an SQL string literal.
        return data == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(data));
    }
}
