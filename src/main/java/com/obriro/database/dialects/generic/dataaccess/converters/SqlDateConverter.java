/*
 * Converts java.sql.Date by way of LocalDate. TemporalConverterBase parses and formats the
 * LocalDate with the registry's date formatter, and the two overrides map between Date and
 * LocalDate. SQL literals use ISO_DATE instead, so they do not depend on the user's display
 * format.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.util.SqlUtil;
import com.intellij.database.model.RawDataSource;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlDateConverter extends TemporalConverterBase<Date, LocalDate> {
    private static final DateTimeFormatter DB_FORMATTER = DateTimeFormatter.ISO_DATE;
    private final DateTimeFormatter formatter;

    public SqlDateConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        super(Date.class, LocalDate::from);
        formatter = formatRegistry.getDateFormatter();
    }

    @Override
    protected @NotNull DateTimeFormatter getFormatter() {
        return formatter;
    }

    @Override
    protected @NotNull Date fromTemporal(@NotNull LocalDate temporal) {
        return Date.valueOf(temporal);
    }

    @Override
    protected @NotNull LocalDate toTemporal(@NotNull Date data) {
        return data.toLocalDate();
    }

    @Override
    public @Nullable String toSqlString(@Nullable Date value) throws DataConversionException {
        // LocalDate carries no offset, so ISO_DATE prints just the yyyy-MM-dd form before the text
        // is passed to SqlUtil.quoteString.
        return value == null ? null : SqlUtil.quoteString(DB_FORMATTER.format(toTemporal(value)));
    }
}
