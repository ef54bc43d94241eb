/*
 * Supplies formatters for dates, times and date-times, the latter two also in a time-zone form.
 */
package com.obriro.database.dataaccess;

import com.obriro.database.datasource.AbstractDataSource;
import com.intellij.database.model.RawDataSource;

import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

public interface DataFormatRegistry {

    @NotNull DateTimeFormatter getDateFormatter();

    @NotNull DateTimeFormatter getTimeFormatter();

    @NotNull DateTimeFormatter getTimeTZFormatter();

    @NotNull DateTimeFormatter getDateTimeFormatter();

    @NotNull DateTimeFormatter getDateTimeTZFormatter();

    static @NotNull DataFormatRegistry forDataSource(@NotNull RawDataSource dataSource) {
        // The data source's execution settings act as the registry, so the formats follow those
        // settings.
        return AbstractDataSource.getExecutionSettings(dataSource);
    }
}
