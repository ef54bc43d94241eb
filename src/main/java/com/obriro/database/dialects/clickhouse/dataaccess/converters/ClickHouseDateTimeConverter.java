/*
 * Converts ClickHouse DateTime wrappers to and from text in "yyyy-MM-dd HH:mm:ss" form, with
 * second precision and no zone. For SQL literals it quotes that text, and a null value gives null
 * at every step.
 */
package com.obriro.database.dialects.clickhouse.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.clickhouse.dataaccess.wrappers.ClickHouseDateTime;
import com.obriro.database.util.SqlUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.jetbrains.annotations.Nullable;

public class ClickHouseDateTimeConverter implements DataConverter<ClickHouseDateTime> {

    /**
     * Second precision only: any fraction of a second in the wrapped value is dropped when
     * formatting.
     */
    private static final DateTimeFormatter CH_DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public @Nullable String toSqlString(@Nullable ClickHouseDateTime value) throws DataConversionException {
        String strValue = toString(value);
        return strValue == null ? null : SqlUtil.quoteString(strValue);
    }

    /**
     * Input must match the pattern exactly, such as "13:45:07" preceded by a date. A 'T' separator
     * or fractional seconds cause a DataConversionException carrying the input and the target
     * class.
     */
    @Override
    public @Nullable ClickHouseDateTime fromString(@Nullable String str) throws DataConversionException {
        if (str == null) {
            return null;
        }

        try {
            return new ClickHouseDateTime(LocalDateTime.parse(str, CH_DATETIME_FORMATTER));
        } catch (DateTimeParseException e) {
            throw new DataConversionException("Can't parse %s as %s".formatted(str, ClickHouseDateTime.class.getName()), e, null, str, ClickHouseDateTime.class);
        }
    }

    @Override
    public @Nullable String toString(@Nullable ClickHouseDateTime value) throws DataConversionException {
        if (value == null) {
            return null;
        }

        return CH_DATETIME_FORMATTER.format(value.dateTime());
    }

    /**
     * Returns false even though fromString is implemented above.
     */
    @Override
    public boolean supportsFromString() {
        return false;
    }
}
