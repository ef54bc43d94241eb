/*
 * Provides the default date and time patterns, with their formatters, for DataFormatSettings, plus
 * a flag that says whether query results may be edited. Each public pattern getter returns a
 * constant, and its protected formatter counterpart returns a DateTimeFormatter compiled once from
 * that same constant, so each pair must change together. copy and getOrDefault both accept null:
 * copy then returns a fresh instance, while getOrDefault returns the shared DEFAULT.
 */
package com.obriro.database.datasource;

import com.obriro.database.dataaccess.DataFormatSettings;
import com.intellij.util.xmlb.annotations.Tag;

import java.time.format.DateTimeFormatter;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutionSettings extends DataFormatSettings implements Cloneable {
  /**
   * Shared instance; calling setResultEditable on it changes the value seen by every caller of
   * getOrDefault.
   */
  public static final ExecutionSettings DEFAULT = new ExecutionSettings();

  private static final String DEFAULT_DATE_PATTERN = "dd.MM.yyyy";
  private static final DateTimeFormatter DEFAULT_DATE_FORMATTER =
      DateTimeFormatter.ofPattern(DEFAULT_DATE_PATTERN);

  private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
  private static final DateTimeFormatter DEFAULT_TIME_FORMATTER =
          DateTimeFormatter.ofPattern(DEFAULT_TIME_PATTERN);

  /**
   * The xxx suffix prints the zone offset with a colon, such as 14:05:09+02:00, and a zero offset
   * as +00:00.
   */
  private static final String DEFAULT_TIME_TZ_PATTERN = "HH:mm:ssxxx";
  private static final DateTimeFormatter DEFAULT_TIME_TZ_FORMATTER =
          DateTimeFormatter.ofPattern(DEFAULT_TIME_TZ_PATTERN);

  /**
   * Day, month and year, then the time with six fraction digits, which is microsecond precision.
   */
  private static final String DEFAULT_DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss.SSSSSS";
  private static final DateTimeFormatter DEFAULT_DATE_TIME_FORMATTER =
          DateTimeFormatter.ofPattern(DEFAULT_DATE_TIME_PATTERN);

  private static final String DEFAULT_DATE_TIME_TZ_PATTERN = "dd.MM.yyyy HH:mm:ss.SSSSSSxxx";
  private static final DateTimeFormatter DEFAULT_DATE_TIME_TZ_FORMATTER =
          DateTimeFormatter.ofPattern(DEFAULT_DATE_TIME_TZ_PATTERN);

  /**
   * Results are editable unless this is turned off.
   */
  private boolean isResultEditable = true;

  public @NotNull static ExecutionSettings copy(@Nullable ExecutionSettings from) {
    // A null input gives a new default instance rather than DEFAULT, so the caller can change the
    // copy without touching the shared defaults.
    return from != null
        ? from.clone()
        : new ExecutionSettings();
  }

  public @NotNull static ExecutionSettings getOrDefault(@Nullable ExecutionSettings executionSettings) {
    return Objects.requireNonNullElse(executionSettings, DEFAULT);
  }

  @Override
  public @NotNull String getDefaultDatePattern() {
    return DEFAULT_DATE_PATTERN;
  }

  @Override
  protected @NotNull DateTimeFormatter getDefaultDateFormatter() {
    return DEFAULT_DATE_FORMATTER;
  }

  @Override
  public @NotNull String getDefaultTimePattern() {
    return DEFAULT_TIME_PATTERN;
  }

  @Override
  protected @NotNull DateTimeFormatter getDefaultTimeFormatter() {
    return DEFAULT_TIME_FORMATTER;
  }

  @Override
  public @NotNull String getDefaultTimeTZPattern() {
    return DEFAULT_TIME_TZ_PATTERN;
  }

  @Override
  protected @NotNull DateTimeFormatter getDefaultTimeTZFormatter() {
    return DEFAULT_TIME_TZ_FORMATTER;
  }

  @Override
  public @NotNull String getDefaultDateTimePattern() {
    return DEFAULT_DATE_TIME_PATTERN;
  }

  @Override
  protected @NotNull DateTimeFormatter getDefaultDateTimeFormatter() {
    return DEFAULT_DATE_TIME_FORMATTER;
  }

  @Override
  public @NotNull String getDefaultDateTimeTZPattern() {
    return DEFAULT_DATE_TIME_TZ_PATTERN;
  }

  @Override
  protected @NotNull DateTimeFormatter getDefaultDateTimeTZFormatter() {
    return DEFAULT_DATE_TIME_TZ_FORMATTER;
  }

  @Tag
  public boolean isResultEditable() {
    return isResultEditable;
  }

  public void setResultEditable(boolean resultEditable) {
    isResultEditable = resultEditable;
  }

  @Override
  public String toString() {
    return "ExecutionSettings{" +
            super.toString() +
            ", isResultEditable=" +
            isResultEditable +
            '}';
  }

  @Override
  public @NotNull ExecutionSettings clone() {
    ExecutionSettings clone;
    try {
      clone = (ExecutionSettings) super.clone();
    } catch (CloneNotSupportedException e) {
      // This class implements Cloneable, so reaching this branch would break that rule, and an
      // AssertionError reports it.
      throw new AssertionError();
    }
    return clone;
  }
}
