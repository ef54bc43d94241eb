/*
 * Converts OffsetDateTime values, using the registry's time-zone-aware date-time formatter for
 * display and a fixed pattern with six fractional digits and a numeric offset, in quotes, for SQL
 * literals.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OffsetDateTimeConverter extends TemporalConverter<OffsetDateTime> {

    /**
     * "xxx" always writes the offset as +hh:mm, so UTC appears as +00:00 rather than Z. A time of
     * 10:15:30.5 at +02:00 is written as 10:15:30.500000+02:00, after the date and a space.
     */
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSxxx");

    private final DateTimeFormatter formatter;

    public OffsetDateTimeConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        // OffsetDateTime::from is handed to the superclass as the way to build an OffsetDateTime
        // from a temporal value.
        super(OffsetDateTime.class, OffsetDateTime::from);
        formatter = formatRegistry.getDateTimeTZFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    public @Nullable String toSqlString(@Nullable OffsetDateTime data) throws DataConversionException {
        // Null yields null, not the SQL keyword NULL. The value keeps its own offset and is not
        // shifted to another zone before SqlUtil.quoteString wraps it.
        return data == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(data));
    }

}
