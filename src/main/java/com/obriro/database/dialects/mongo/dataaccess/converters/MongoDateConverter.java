/*
 * Formats and parses java.util.Date values with the date-time formatter taken from the format
 * registry, always reading and writing wall-clock time in UTC whatever the JVM's default zone is.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dataaccess.DataFormatRegistry;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see java.util.Date
 */
public class MongoDateConverter implements DataConverter<Date> {
    /**
     * Read once from the registry at construction and used in both directions.
     */
    private final DateTimeFormatter formatter;

    public MongoDateConverter(@NotNull DataFormatRegistry formatRegistry) {
        formatter = formatRegistry.getDateTimeFormatter();
    }

    @Override
    public @Nullable String toString(@Nullable Date value) throws DataConversionException {
        if (value == null) {
            return null;
        }
        // The epoch instant 0 becomes 1970-01-01T00:00 in UTC before formatting, in any local
        // zone.
        return formatter.format(LocalDateTime.ofInstant(value.toInstant(), ZoneId.of("UTC")));
    }

    @Override
    public @Nullable Date fromString(@Nullable String text) throws DataConversionException {
        if (text == null) {
            return null;
        }
        // Throws DateTimeException if the parsed fields don't form a full date and time, for
        // example with a date-only pattern.
        var from = LocalDateTime.from(formatter.parse(text));
        return Date.from(from.atZone(ZoneId.of("UTC")).toInstant());
    }
}
