/*
 * Converts java.sql.Time by way of LocalTime. The base class formats and parses LocalTime with the
 * registry's time formatter, and fromTemporal and toTemporal bridge to Time. SQL literals use
 * ISO_TIME, whatever the display format.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.sql.Time;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTimeConverter extends TemporalConverterBase<Time, LocalTime> {
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ISO_TIME;
    private final DateTimeFormatter formatter;

    public SqlTimeConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        super(Time.class, LocalTime::from);
        formatter = formatRegistry.getTimeFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    protected @NotNull Time fromTemporal(@NotNull LocalTime temporal) {
        // Time.valueOf keeps only hour, minute and second, so a parsed fraction such as .250 is
        // lost.
        return Time.valueOf(temporal);
    }

    @Override
    protected @NotNull LocalTime toTemporal(@NotNull Time date) {
        return date.toLocalTime();
    }

    @Override
    public @Nullable String toSqlString(@Nullable Time value) throws DataConversionException {
        // Time.toLocalTime yields no fraction, so ISO_TIME prints hours, minutes and seconds with
        // no offset: 09:30:15 stays 09:30:15 before SqlUtil.quoteString.
        return value == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(toTemporal(value)));
    }
}
