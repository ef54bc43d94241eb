/*
 * Converts OffsetTime values between display text and SQL literal text: the display side parses
 * and prints with the registry's time-with-zone formatter, handled by TemporalConverter, while the
 * SQL side uses a fixed pattern.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.time.OffsetTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OffsetTimeConverter extends TemporalConverter<OffsetTime> {
    /**
     * The fixed SQL pattern keeps whole seconds and a colon-separated offset that is never printed
     * as Z: 14:05:09.5 at +02:00 becomes 14:05:09+02:00, and a zero offset prints +00:00.
     */
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ssxxx");
    private final DateTimeFormatter formatter;

    public OffsetTimeConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        super(OffsetTime.class, OffsetTime::from);
        formatter = formatRegistry.getTimeTZFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    public @Nullable String toSqlString(@Nullable OffsetTime value) throws DataConversionException {
        return value == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(value));
    }
}
