/*
 * Converts LocalDate values, using the registry's date formatter for display and ISO date text in
 * quotes for SQL literals.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalDateConverter extends TemporalConverter<LocalDate> {

    /**
     * ISO_DATE writes a LocalDate as yyyy-MM-dd. A LocalDate carries no offset, so no offset
     * suffix is added.
     */
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ISO_DATE;

    private final DateTimeFormatter formatter;

    public LocalDateConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        // LocalDate::from is handed to the superclass as the way to build a LocalDate from a
        // temporal value.
        super(LocalDate.class, LocalDate::from);
        // The formatter is fetched once, at construction, and then returned by getFormatter.
        formatter = formatRegistry.getDateFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    public @Nullable String toSqlString(@Nullable LocalDate data) {
        // Null yields null, not the SQL keyword NULL. Otherwise SqlUtil.quoteString wraps the ISO
        // text as an SQL string literal.
        return data == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(data));
    }
}
