/*
 * Holds a data source's date and time display patterns and a result-editable flag for MongoDB,
 * persisted through IntelliJ's XML serializer. Pattern getters are tagged for persistence, while
 * formatter getters are marked transient and are rebuilt whenever a pattern is set. Each of the
 * five pattern kinds keeps a nullable pattern string paired with a formatter compiled from it, and
 * getters fall back to fixed defaults while either is null. Every setter goes through setPattern,
 * so the string and formatter of a kind are always assigned together.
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

@Tag("MongoExecutionSettings")
public class MongoExecutionSettings extends ExecutionSettings {

    private static final Logger LOG = Logger.getInstance(MongoExecutionSettings.class);

    /**
     * Shared instance handed out by getOrDefault; all its patterns are null, so it reports the
     * defaults, and isResultEditable is true.
     */
    public static final MongoExecutionSettings DEFAULT = new MongoExecutionSettings();

    private static final String DEFAULT_DATE_PATTERN = "dd.MM.yyyy";
    private static final DateTimeFormatter DEFAULT_DATE_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_PATTERN);

    private static final String DEFAULT_TIME_PATTERN = "HH:mm:ss";
    private static final DateTimeFormatter DEFAULT_TIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIME_PATTERN);

    /**
     * The xxx suffix prints the zone offset with a colon, such as +02:00, and prints +00:00 for
     * UTC.
     */
    private static final String DEFAULT_TIME_TZ_PATTERN = "HH:mm:ssxxx";
    private static final DateTimeFormatter DEFAULT_TIME_TZ_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIME_TZ_PATTERN);

    private static final String DEFAULT_DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss.SSSSSS";
    private static final DateTimeFormatter DEFAULT_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_TIME_PATTERN);

    private static final String DEFAULT_DATE_TIME_TZ_PATTERN = "dd.MM.yyyy HH:mm:ss.SSSSSSxxx";
    private static final DateTimeFormatter DEFAULT_DATE_TIME_TZ_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATE_TIME_TZ_PATTERN);

    /**
     * Each pattern field is null until a valid pattern is set; null means the matching default
     * applies, and its formatter field is then null as well.
     */
    @Nullable private String datePattern;
    @Nullable private DateTimeFormatter dateFormatter;

    @Nullable private String timePattern;
    @Nullable private DateTimeFormatter timeFormatter;

    @Nullable private String timeTZPattern;
    @Nullable private DateTimeFormatter timeTZFormatter;

    @Nullable private String dateTimePattern;
    @Nullable private DateTimeFormatter dateTimeFormatter;

    @Nullable private String dateTimeTZPattern;
    @Nullable private DateTimeFormatter dateTimeTZFormatter;

    /**
     * Starts true, so fresh, copied-from-null and DEFAULT instances allow editing.
     */
    private boolean isResultEditable = true;

    @NotNull
    public static MongoExecutionSettings copy(@Nullable MongoExecutionSettings from) {
        // A null source yields a fresh instance, which reports every default pattern and has
        // editing enabled.
        return from != null ? from.clone() : new MongoExecutionSettings();
    }

    @NotNull
    public static MongoExecutionSettings getOrDefault(@Nullable MongoExecutionSettings executionSettings) {
        // Returns the shared DEFAULT itself, not a copy, so callers that intend to change settings
        // should use copy instead.
        return Objects.requireNonNullElse(executionSettings, DEFAULT);
    }

    @Override
    @Transient
    @NotNull
    public String getDefaultDatePattern() {
        return DEFAULT_DATE_PATTERN;
    }

    @Override
    @Tag
    @NotNull
    public String getDatePattern() {
        // Falls back when no valid pattern was stored, so callers never see null; a serializer
        // reading this getter sees the default string rather than an absent value.
        return Objects.requireNonNullElse(datePattern, DEFAULT_DATE_PATTERN);
    }

    @Override
    public void setDatePattern(@Nullable String datePattern) {
        setPattern(datePattern, value -> this.datePattern = value, value -> this.dateFormatter = value);
    }

    @Override
    @Transient
    @NotNull
    public DateTimeFormatter getDateFormatter() {
        // The formatter is only non-null after a successful setDatePattern, so it always matches
        // the pattern getDatePattern returns.
        return Objects.requireNonNullElse(dateFormatter, DEFAULT_DATE_FORMATTER);
    }

    @Override
    @Transient
    @NotNull
    public String getDefaultTimePattern() {
        return DEFAULT_TIME_PATTERN;
    }

    @Override
    @Tag
    @NotNull
    public String getTimePattern() {
        return Objects.requireNonNullElse(timePattern, DEFAULT_TIME_PATTERN);
    }

    @Override
    public void setTimePattern(@Nullable String timePattern) {
        setPattern(timePattern, value -> this.timePattern = value, value -> this.timeFormatter = value);
    }

    @Override
    @Transient
    @NotNull
    public DateTimeFormatter getTimeFormatter() {
        return Objects.requireNonNullElse(timeFormatter, DEFAULT_TIME_FORMATTER);
    }

    @Override
    @Transient
    @NotNull
    public String getDefaultTimeTZPattern() {
        return DEFAULT_TIME_TZ_PATTERN;
    }

    @Override
    @Tag
    @NotNull
    public String getTimeTZPattern() {
        return Objects.requireNonNullElse(timeTZPattern, DEFAULT_TIME_TZ_PATTERN);
    }

    @Override
    public void setTimeTZPattern(@Nullable String timeTZPattern) {
        setPattern(timeTZPattern, value -> this.timeTZPattern = value, value -> this.timeTZFormatter = value);
    }

    @Override
    @Transient
    @NotNull
    public DateTimeFormatter getTimeTZFormatter() {
        return Objects.requireNonNullElse(timeTZFormatter, DEFAULT_TIME_TZ_FORMATTER);
    }

    @Override
    @Transient
    @NotNull
    public String getDefaultDateTimePattern() {
        return DEFAULT_DATE_TIME_PATTERN;
    }

    @Override
    @Tag
    @NotNull
    public String getDateTimePattern() {
        return Objects.requireNonNullElse(dateTimePattern, DEFAULT_DATE_TIME_PATTERN);
    }

    @Override
    public void setDateTimePattern(@Nullable String dateTimePattern) {
        setPattern(dateTimePattern, value -> this.dateTimePattern = value, value -> this.dateTimeFormatter = value);
    }

    @Override
    @Transient
    @NotNull
    public DateTimeFormatter getDateTimeFormatter() {
        return Objects.requireNonNullElse(dateTimeFormatter, DEFAULT_DATE_TIME_FORMATTER);
    }

    @Override
    @Transient
    @NotNull
    public String getDefaultDateTimeTZPattern() {
        return DEFAULT_DATE_TIME_TZ_PATTERN;
    }

    @Override
    @Tag
    @NotNull
    public String getDateTimeTZPattern() {
        return Objects.requireNonNullElse(dateTimeTZPattern, DEFAULT_DATE_TIME_TZ_PATTERN);
    }

    @Override
    public void setDateTimeTZPattern(@Nullable String dateTimeTZPattern) {
        setPattern(dateTimeTZPattern, value -> this.dateTimeTZPattern = value, value -> this.dateTimeTZFormatter = value);
    }

    @Override
    @Transient
    @NotNull
    public DateTimeFormatter getDateTimeTZFormatter() {
        return Objects.requireNonNullElse(dateTimeTZFormatter, DEFAULT_DATE_TIME_TZ_FORMATTER);
    }

    private static void setPattern(
        @Nullable final String pattern,
        final Consumer<String> patternSetter,
        final Consumer<DateTimeFormatter> formatterSetter
    ) {
        // Local copies let a failed pattern be cleared before either field is written, keeping the
        // pattern and formatter of one kind consistent.
        String checkedPattern = pattern;
        DateTimeFormatter checkedFormatter = null;
        // A null pattern skips compilation and clears both fields, which restores the default for
        // that kind.
        if (checkedPattern != null) {
            try {
                // DateTimeFormatter.ofPattern rejects malformed input such as an unmatched quote
                // or the reserved letter {, throwing IllegalArgumentException.
                checkedFormatter = DateTimeFormatter.ofPattern(checkedPattern);
            } catch (IllegalArgumentException e) {
                LOG.warn("Could not create DateTimeFormat from \"%s\"".formatted(checkedPattern), e);
                checkedFormatter = null;
                // An invalid pattern is logged and discarded instead of rethrown, so
                // setDatePattern("{") leaves datePattern null and getDatePattern returns
                // dd.MM.yyyy.
                checkedPattern = null;
            }
        }
        // Both setters always run, also on failure, so no earlier valid pattern survives an
        // invalid one.
        patternSetter.accept(checkedPattern);
        formatterSetter.accept(checkedFormatter);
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

    @Override
    public String toString() {
        // Prints the raw fields, so unset patterns appear as null here even though their getters
        // report defaults.
        return "ExecutionSettings{"
                + "datePattern='" + datePattern + '\''
                + ", dateFormatter='" + dateFormatter + '\''
                + ", timePattern='" + timePattern + '\''
                + ", timeFormatter='" + timeFormatter + '\''
                + ", timeTZPattern='" + timeTZPattern + '\''
                + ", timeTZFormatter='" + timeTZFormatter + '\''
                + ", dateTimePattern='" + dateTimePattern + '\''
                + ", dateTimeFormatter='" + dateTimeFormatter + '\''
                + ", dateTimeTZPattern='" + dateTimeTZPattern + '\''
                + ", dateTimeTZFormatter='" + dateTimeTZFormatter + '\''
                + ", isResultEditable=" + isResultEditable
                + '}';
    }

    @NotNull
    @Override
    public MongoExecutionSettings clone() {
        // Copying is delegated to the superclass clone; the cast holds because the runtime class
        // is this one.
        return (MongoExecutionSettings) super.clone();
    }

}
