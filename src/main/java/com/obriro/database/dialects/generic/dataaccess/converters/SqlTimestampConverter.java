/*
 * Converts java.sql.Timestamp by way of LocalDateTime. The base class formats and parses with the
 * registry's date-time formatter, and the overrides bridge with Timestamp.valueOf and
 * toLocalDateTime, both of which use the JVM default time zone. SQL literals use a fixed pattern.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlTimestampConverter extends TemporalConverterBase<Timestamp, LocalDateTime> {
    /**
     * Six fraction digits keep only microseconds and are always printed: nanos 123456789 give
     * .123456, and zero nanos give .000000.
     */
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
    private final DateTimeFormatter formatter;

    public SqlTimestampConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        super(Timestamp.class, LocalDateTime::from);
        formatter = formatRegistry.getDateTimeFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    protected @NotNull Timestamp fromTemporal(@NotNull LocalDateTime temporal) {
        return Timestamp.valueOf(temporal);
    }

    @Override
    protected @NotNull LocalDateTime toTemporal(@NotNull Timestamp data) {
        return data.toLocalDateTime();
    }

    @Override
    public @Nullable String toSqlString(@Nullable Timestamp value) throws DataConversionException {
        // Formatting goes through toTemporal, so the literal shows the wall-clock time in the
        // default zone.
        return value == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(toTemporal(value)));
    }
}
