/*
 * Renders OffsetDateTime values as quoted ClickHouse literals with microsecond precision; all
 * other conversions are inherited from the generic converter.
 */
package com.obriro.database.dialects.clickhouse.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.dialects.generic.dataaccess.converters.OffsetDateTimeConverter;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClickHouseOffsetDateTimeConverter extends OffsetDateTimeConverter {

    /**
     * The pattern has no offset field, so the local date-time is written without shifting. For
     * example, 10:00+02:00 is written as "10:00:00.000000" after its date. A fraction of
     * .123456789 is truncated to ".123456".
     */
    private static final DateTimeFormatter CH_DB_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    public ClickHouseOffsetDateTimeConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        super(dataSource, formatRegistry);
    }

    /**
     * Null stays null rather than becoming a SQL NULL literal.
     */
    @Override
    public @Nullable String toSqlString(@Nullable OffsetDateTime value) throws DataConversionException {
        return value == null ? null : SqlUtil.quoteString(CH_DB_FORMATTER.format(value));
    }
}
