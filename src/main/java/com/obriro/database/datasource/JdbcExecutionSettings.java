/*
 * Holds the JDBC date and time display settings, with one text pattern and one parsed
 * DateTimeFormatter for each of five kinds of value (date, time, time with offset, date-time,
 * date-time with offset), plus a flag for whether results may be edited. Each setter goes through
 * setPattern, which stores the pattern and its formatter together or clears both, so the two
 * fields of a kind always agree. Each getter falls back to a built-in default while its field is
 * null. Only the patterns are persisted; the formatter getters are marked @Transient, so
 * formatters are rebuilt when the setters run again on load.
 */
package com.obriro.database.datasource;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("ExecutionSettings")
public class JdbcExecutionSettings extends ExecutionSettings {
    private static final Logger LOG = Logger.getInstance(JdbcExecutionSettings.class);
    /**
     * Shared instance handed out by getOrDefault without copying, so a caller that calls a setter
     * on that result changes the settings every other caller sees.
     */
    public static final JdbcExecutionSettings DEFAULT = new JdbcExecutionSettings();

    private static final String DEFAULT_DATE_PATTERN = "dd.MM.yyyy";
    private static final DateTimeFormatter DEFAULT_DATE_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_PATTERN);
    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final DateTimeFormatter DEFAULT_TIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIME_PATTERN);
    /**
     * The "xxx" suffix prints the zone offset with a colon, such as +02:00, and "SSSSSS" in the
     * date-time patterns prints six fractional-second digits.
     */
    private static final String DEFAULT_TIME_TZ_PATTERN = "HH:mm:ssxxx";
    private static final DateTimeFormatter DEFAULT_TIME_TZ_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIME_TZ_PATTERN);
    private static final String DEFAULT_DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss.SSSSSS";
    private static final DateTimeFormatter DEFAULT_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_TIME_PATTERN);
    private static final String DEFAULT_DATE_TIME_TZ_PATTERN = "dd.MM.yyyy HH:mm:ss.SSSSSSxxx";
    private static final DateTimeFormatter DEFAULT_DATE_TIME_TZ_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_TIME_TZ_PATTERN);

    /**
     * Null means "use the default" for each pattern and formatter pair below; the getters
     * substitute the matching DEFAULT_ constant.
     */
    @Nullable
    private String datePattern;

    @Nullable
    private DateTimeFormatter dateFormatter;

    @Nullable
    private String timePattern;

    @Nullable
    private DateTimeFormatter timeFormatter;

    @Nullable
    private String timeTZPattern;

    @Nullable
    private DateTimeFormatter timeTZFormatter;

    @Nullable
    private String dateTimePattern;

    @Nullable
    private DateTimeFormatter dateTimeFormatter;

    @Nullable
    private String dateTimeTZPattern;

    @Nullable
    private DateTimeFormatter dateTimeTZFormatter;

    /**
     * Starts true, so new settings and DEFAULT allow editing results unless set otherwise.
     */
    private boolean isResultEditable = true;


    /**
     * A null source gives a fresh instance with every pattern unset, which reads back through the
     * getters as the defaults.
     */
    public static @NotNull JdbcExecutionSettings copy(@Nullable JdbcExecutionSettings from) {
        return from != null ? from.clone() : new JdbcExecutionSettings();
    }

    public static @NotNull JdbcExecutionSettings getOrDefault(@Nullable JdbcExecutionSettings executionSettings) {
        return Objects.requireNonNullElse(executionSettings, DEFAULT);
    }

    @Transient
    @Override
    public @NotNull String getDefaultDatePattern() {
        return DEFAULT_DATE_PATTERN;
    }

    /**
     * Returns the default pattern when none was set, so the stored value is always a concrete
     * pattern string.
     */
    @Tag
    @Override
    public @NotNull String getDatePattern() {
        return Objects.requireNonNullElse(datePattern, DEFAULT_DATE_PATTERN);
    }

    @Override
    public void setDatePattern(@Nullable String datePattern) {
        // Both the pattern field and the formatter field are written through setPattern, which
        // keeps them in step.
        setPattern(datePattern, p -> this.datePattern = p, f -> dateFormatter = f);
    }

    /**
     * Excluded from persistence because it is derived from the pattern; a null field yields the
     * prebuilt default formatter.
     */
    @Override
    @Transient
    public @NotNull DateTimeFormatter getDateFormatter() {
        return Objects.requireNonNullElse(dateFormatter, DEFAULT_DATE_FORMATTER);
    }

    @Transient
    @Override
    public @NotNull String getDefaultTimePattern() {
        return DEFAULT_TIME_PATTERN;
    }

    @Tag
    @Override
    public @NotNull String getTimePattern() {
        return Objects.requireNonNullElse(timePattern, DEFAULT_TIME_PATTERN);
    }

    @Override
    public void setTimePattern(@Nullable String timePattern) {
        setPattern(timePattern, t -> this.timePattern = t, f -> timeFormatter = f);
    }

    @Override
    @Transient
    public @NotNull DateTimeFormatter getTimeFormatter() {
        return Objects.requireNonNullElse(timeFormatter, DEFAULT_TIME_FORMATTER);
    }

    @Transient
    @Override
    public @NotNull String getDefaultTimeTZPattern() {
        return DEFAULT_TIME_TZ_PATTERN;
    }

    @Tag
    @Override
    public @NotNull String getTimeTZPattern() {
        return Objects.requireNonNullElse(timeTZPattern, DEFAULT_TIME_TZ_PATTERN);
    }

    @Override
    public void setTimeTZPattern(@Nullable String timeTZPattern) {
        setPattern(timeTZPattern, t -> this.timeTZPattern = t, f -> timeTZFormatter = f);
    }

    @Override
    @Transient
    public @NotNull DateTimeFormatter getTimeTZFormatter() {
        return Objects.requireNonNullElse(timeTZFormatter, DEFAULT_TIME_TZ_FORMATTER);
    }

    @Transient
    @Override
    public @NotNull String getDefaultDateTimePattern() {
        return DEFAULT_DATE_TIME_PATTERN;
    }

    @Tag
    @Override
    public @NotNull String getDateTimePattern() {
        return Objects.requireNonNullElse(dateTimePattern, DEFAULT_DATE_TIME_PATTERN);
    }

    @Override
    public void setDateTimePattern(@Nullable String dateTimePattern) {
        setPattern(dateTimePattern, p -> this.dateTimePattern = p, pf -> dateTimeFormatter = pf);
    }

    @Override
    @Transient
    public @NotNull DateTimeFormatter getDateTimeFormatter() {
        return Objects.requireNonNullElse(dateTimeFormatter, DEFAULT_DATE_TIME_FORMATTER);
    }

    @Transient
    @Override
    public @NotNull String getDefaultDateTimeTZPattern() {
        return DEFAULT_DATE_TIME_TZ_PATTERN;
    }

    @Tag
    @Override
    public @NotNull String getDateTimeTZPattern() {
        return Objects.requireNonNullElse(dateTimeTZPattern, DEFAULT_DATE_TIME_TZ_PATTERN);
    }

    @Override
    public void setDateTimeTZPattern(@Nullable String dateTimeTZPattern) {
        setPattern(dateTimeTZPattern, p -> this.dateTimeTZPattern = p, pf -> dateTimeTZFormatter = pf);
    }

    @Override
    @Transient
    public @NotNull DateTimeFormatter getDateTimeTZFormatter() {
        return Objects.requireNonNullElse(dateTimeTZFormatter, DEFAULT_DATE_TIME_TZ_FORMATTER);
    }

    /**
     * Builds the formatter first and stores the pattern only if that succeeds. For example,
     * "yyyy-MM-dd" stores that text and its formatter, while null or a pattern that
     * DateTimeFormatter rejects stores null in both fields, so the getters return the defaults.
     */
    private static void setPattern(
            @Nullable String value,
            Consumer<String> patternSetter,
            Consumer<DateTimeFormatter> formatterSetter) {
        DateTimeFormatter formatter = null;
        if (value != null) {
            try {
                formatter = DateTimeFormatter.ofPattern(value);
            } catch (IllegalArgumentException e) {
                // An invalid pattern is only logged, not thrown, so a bad persisted value cannot
                // stop settings from loading.
                LOG.warn("Could not create DateTimeFormat from \"%s\"".formatted(value), e);
                // Drops the rejected text so the stored pattern cannot disagree with the null
                // formatter.
                value = null;
            }
        }

        // Both setters always run, which clears any previous custom pattern and formatter when the
        // new value is null or invalid.
        patternSetter.accept(value);
        formatterSetter.accept(formatter);
    }

    @Override
    @Tag
    public boolean isResultEditable() {
        return isResultEditable;
    }

    @Override
    public void setResultEditable(boolean resultEditable) {
        isResultEditable = resultEditable;
    }

    /**
     * Prints the raw fields, so an unset value shows as null here even though its getter reports
     * the default.
     */
    @Override
    public String toString() {
        return "ExecutionSettings{" +
                "datePattern='" + datePattern + '\'' +
                ", dateFormatter='" + dateFormatter + '\'' +
                ", timePattern='" + timePattern + '\'' +
                ", timeFormatter='" + timeFormatter + '\'' +
                ", timeTZPattern='" + timeTZPattern + '\'' +
                ", timeTZFormatter='" + timeTZFormatter + '\'' +
                ", dateTimePattern='" + dateTimePattern + '\'' +
                ", dateTimeFormatter='" + dateTimeFormatter + '\'' +
                ", dateTimeTZPattern='" + dateTimeTZPattern + '\'' +
                ", dateTimeTZFormatter='" + dateTimeTZFormatter + '\'' +
                ", isResultEditable=" + isResultEditable +
                '}';
    }

    /**
     * Narrows the return type of the superclass clone; copy relies on it for non-null sources.
     */
    @Override
    public @NotNull JdbcExecutionSettings clone() {
        return (JdbcExecutionSettings) super.clone();
    }
}
