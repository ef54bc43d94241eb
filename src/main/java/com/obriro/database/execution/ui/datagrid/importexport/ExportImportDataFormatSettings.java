/*
 * Supplies the default patterns and prebuilt formatters that export and import use for five value
 * kinds: date, time, time with offset, date-time and date-time with offset. Each kind has a public
 * pattern getter and a protected formatter getter that override the base settings and return a
 * matching pair of constants. The `[.SSSSSS]` section is optional, so parsing accepts values with
 * or without a six-digit fraction of the second. The `xxx` suffix reads and writes the offset as
 * hours and minutes with a colon. Because each formatter is built once from its pattern, changing
 * a pattern string means its formatter changes with it.
 */
package com.obriro.database.execution.ui.datagrid.importexport;

import com.obriro.database.dataaccess.DataFormatSettings;

import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Copies of these settings come from copy(); the default getters return static constants shared by
 * every instance.
 */
public class ExportImportDataFormatSettings extends DataFormatSettings {

    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
    private static final DateTimeFormatter DEFAULT_DATE_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_PATTERN);

    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss[.SSSSSS]";
    private static final DateTimeFormatter DEFAULT_TIME_FORMATTER = DateTimeFormatter.ofPattern(
            DEFAULT_TIME_PATTERN);

    private static final String DEFAULT_TIME_TZ_PATTERN = "HH:mm:ss[.SSSSSS]xxx";
    private static final DateTimeFormatter DEFAULT_TIME_TZ_FORMATTER = DateTimeFormatter.ofPattern(
            DEFAULT_TIME_TZ_PATTERN);

    private static final String DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss[.SSSSSS]";
    private static final DateTimeFormatter DEFAULT_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(
            DEFAULT_DATE_TIME_PATTERN);

    private static final String DEFAULT_DATE_TIME_TZ_PATTERN = "yyyy-MM-dd HH:mm:ss[.SSSSSS]xxx";
    private static final DateTimeFormatter DEFAULT_DATE_TIME_TZ_FORMATTER = DateTimeFormatter.ofPattern(
            DEFAULT_DATE_TIME_TZ_PATTERN);

    @NotNull
    public ExportImportDataFormatSettings copy() {
        // Only the five patterns are carried over through the setters; any other state of the base
        // settings starts as in a new instance.
        ExportImportDataFormatSettings copy = new ExportImportDataFormatSettings();
        copy.setDatePattern(getDatePattern());
        copy.setDateTimePattern(getDateTimePattern());
        copy.setTimePattern(getTimePattern());
        copy.setDateTimeTZPattern(getDateTimeTZPattern());
        copy.setTimeTZPattern(getTimeTZPattern());
        return copy;
    }

    @Override
    @NotNull
    public String getDefaultDatePattern() {
        return DEFAULT_DATE_PATTERN;
    }

    @Override
    @NotNull
    protected DateTimeFormatter getDefaultDateFormatter() {
        return DEFAULT_DATE_FORMATTER;
    }

    @Override
    @NotNull
    public String getDefaultTimePattern() {
        return DEFAULT_TIME_PATTERN;
    }

    @Override
    @NotNull
    protected DateTimeFormatter getDefaultTimeFormatter() {
        return DEFAULT_TIME_FORMATTER;
    }

    @Override
    @NotNull
    public String getDefaultTimeTZPattern() {
        return DEFAULT_TIME_TZ_PATTERN;
    }

    @Override
    @NotNull
    protected DateTimeFormatter getDefaultTimeTZFormatter() {
        return DEFAULT_TIME_TZ_FORMATTER;
    }

    @Override
    @NotNull
    public String getDefaultDateTimePattern() {
        return DEFAULT_DATE_TIME_PATTERN;
    }

    @Override
    @NotNull
    protected DateTimeFormatter getDefaultDateTimeFormatter() {
        return DEFAULT_DATE_TIME_FORMATTER;
    }

    @Override
    @NotNull
    public String getDefaultDateTimeTZPattern() {
        return DEFAULT_DATE_TIME_TZ_PATTERN;
    }

    @Override
    @NotNull
    protected DateTimeFormatter getDefaultDateTimeTZFormatter() {
        return DEFAULT_DATE_TIME_TZ_FORMATTER;
    }

    @Override
    public String toString() {
        // Wraps the base class text in this class's label.
        return "ExportImportFormatSettings{" + super.toString() + "}";
    }
}
