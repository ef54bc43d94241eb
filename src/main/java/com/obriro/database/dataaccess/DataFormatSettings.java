/*
 * Keeps a user-chosen pattern for each of five date and time kinds, along with a DateTimeFormatter
 * compiled from it, and serves those formatters through the DataFormatRegistry getters. Every
 * setter goes through setPattern, which compiles the text and stores the pattern and formatter
 * together. Each getter returns the stored value when there is one and otherwise asks the subclass
 * for its default. IntelliJ's XML serializer takes the @Tag pattern getters as stored properties
 * and skips the @Transient formatter getters.
 */
package com.obriro.database.dataaccess;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;

import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply a default pattern and a default formatter for each kind. Defaults are never
 * copied into the fields, so passing null to a setter brings back whatever the subclass returns at
 * that moment.
 */
public abstract class DataFormatSettings implements DataFormatRegistry {

	private static final Logger LOG = Logger.getInstance(DataFormatSettings.class);

	/**
	 * Only setPattern writes a pattern and its formatter, and it writes them as a pair: either
	 * both are null, or the formatter is the one compiled from this pattern.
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

	@Transient
	abstract public @NotNull String getDefaultDatePattern();

	@Transient
	abstract protected @NotNull DateTimeFormatter getDefaultDateFormatter();

	/**
	 * Returns the stored pattern, or the subclass default when none is set, so callers never get
	 * null; the time, date-time and zone variants below work the same way.
	 */
	@Tag
	public @NotNull String getDatePattern() {
		return Objects.requireNonNullElse(this.datePattern, this.getDefaultDatePattern());
	}

	public void setDatePattern(@Nullable final String datePattern) {
		setPattern(datePattern, p -> this.datePattern = p, f -> this.dateFormatter = f);
	}
	
	/**
	 * This fallback is separate from the pattern fallback, but both fields are null together, so
	 * the default pattern and default formatter are used together.
	 */
	@Override
	@Transient
	public @NotNull DateTimeFormatter getDateFormatter(){
		return Objects.requireNonNullElse(this.dateFormatter, this.getDefaultDateFormatter());
	}

	@Transient
	abstract public @NotNull String getDefaultTimePattern();

	@Transient
	abstract protected @NotNull DateTimeFormatter getDefaultTimeFormatter();

	@Tag
	public @NotNull String getTimePattern() {
		return Objects.requireNonNullElse(this.timePattern, this.getDefaultTimePattern());
	}

	public void setTimePattern(@Nullable final String timePattern) {
		setPattern(timePattern, p -> this.timePattern = p, f -> this.timeFormatter = f);
	}

	@Override
	@Transient
	public @NotNull DateTimeFormatter getTimeFormatter(){
		return Objects.requireNonNullElse(this.timeFormatter, this.getDefaultTimeFormatter());
	}

	@Transient
	abstract public @NotNull String getDefaultTimeTZPattern();

	@Transient
	abstract protected @NotNull DateTimeFormatter getDefaultTimeTZFormatter();

	@Tag
	public @NotNull String getTimeTZPattern() {
		return Objects.requireNonNullElse(this.timeTZPattern, this.getDefaultTimeTZPattern());
	}

	public void setTimeTZPattern(@Nullable final String timeTZPattern) {
		setPattern(timeTZPattern, p -> this.timeTZPattern = p, f -> this.timeTZFormatter = f);
	}

	@Override
	@Transient
	public @NotNull DateTimeFormatter getTimeTZFormatter(){
		return Objects.requireNonNullElse(this.timeTZFormatter, this.getDefaultTimeTZFormatter());
	}

	@Transient
	abstract public @NotNull String getDefaultDateTimePattern();

	@Transient
	abstract protected @NotNull DateTimeFormatter getDefaultDateTimeFormatter();

	@Tag
	public @NotNull String getDateTimePattern() {
		return Objects.requireNonNullElse(this.dateTimePattern, this.getDefaultDateTimePattern());
	}

	public void setDateTimePattern(@Nullable final String dateTimePattern) {
		setPattern(dateTimePattern, p -> this.dateTimePattern = p, f -> this.dateTimeFormatter = f);
	}

	@Override
	@Transient
	public @NotNull DateTimeFormatter getDateTimeFormatter(){
		return Objects.requireNonNullElse(this.dateTimeFormatter, this.getDefaultDateTimeFormatter());
	}

	@Transient
	abstract public @NotNull String getDefaultDateTimeTZPattern();

	@Transient
	abstract protected @NotNull DateTimeFormatter getDefaultDateTimeTZFormatter();

	@Tag
	public @NotNull String getDateTimeTZPattern() {
		return Objects.requireNonNullElse(this.dateTimeTZPattern, this.getDefaultDateTimeTZPattern());
	}

	public void setDateTimeTZPattern(@Nullable final String dateTimeTZPattern) {
		setPattern(dateTimeTZPattern, p -> this.dateTimeTZPattern = p, f -> this.dateTimeTZFormatter = f);
	}
	
	@Override
	@Transient
	public @NotNull DateTimeFormatter getDateTimeTZFormatter(){
		return Objects.requireNonNullElse(this.dateTimeTZFormatter, this.getDefaultDateTimeTZFormatter());
	}

	/**
	 * For example, "HH:mm" gives a formatter and both values are stored. Null stores null in both.
	 * "HH:mm'" has an unterminated quote, so ofPattern throws IllegalArgumentException and both
	 * become null.
	 */
	private static void setPattern(
			@Nullable String pattern,
			final Consumer<String> patternSetter,
			final Consumer<DateTimeFormatter> formatterSetter
	) {
		DateTimeFormatter formatter = null;
		if (pattern != null) {
			try {
				formatter = DateTimeFormatter.ofPattern(pattern);
			} catch (final IllegalArgumentException e) {
				// an invalid pattern is dropped so the getters fall back to the defaults
				LOG.warn("Could not create DateTimeFormat from \"%s\"".formatted(pattern), e);
				pattern = null;
				formatter = null;
			}
		}
		// Both setters run on every path, so an earlier valid pair is always replaced and is never
		// left beside a rejected pattern.
		patternSetter.accept(pattern);
		formatterSetter.accept(formatter);
	}

	/**
	 * Prints the raw fields rather than the getters, so kinds with no setting show null instead of
	 * their defaults.
	 */
	@Override
	public String toString() {
		return "DataFormatSettings{" +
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
				'}';
	}
}
