/*
 * Holds the shared text conversion for date and time converters. A value of type D is mapped to a
 * Temporal T by toTemporal and printed with the subclass's getFormatter. Text is parsed with that
 * formatter through temporalQuery and mapped back by fromTemporal. Subclasses supply the
 * formatter, the two mappings and toSqlString.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalQuery;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemporalConverterBase<D, T extends Temporal> implements DataConverter<D>
{
    @NotNull
    private final Class<? extends D> dataClass;
    @NotNull
    private final TemporalQuery<T> temporalQuery;

    protected TemporalConverterBase(@NotNull Class<? extends D> dataClass, @NotNull TemporalQuery<T> temporalQuery) {
        this.dataClass = dataClass;
        this.temporalQuery = temporalQuery;
    }

    @Override
    public @Nullable String toString(@Nullable D value) throws DataConversionException {
        if (value == null)
            return null;

        // dataClass.cast throws ClassCastException if the value is not an instance of dataClass.
        return getFormatter().format(toTemporal(dataClass.cast(value)));
    }

    @Override
    public @Nullable D fromString(@Nullable String str) throws DataConversionException {
        if (str == null)
            return null;

        try {
            // Any parse failure, including text that lacks fields the query needs, surfaces as
            // DateTimeParseException and is rewrapped with the input text and the target class.
            final T parsed = getFormatter().parse(str, temporalQuery);
            return fromTemporal(parsed);
        } catch (DateTimeParseException e) {
            throw new DataConversionException("Can't parse %s as %s".formatted(str, dataClass.getName()), e, null, str, dataClass);
        }
    }

    protected abstract @NotNull DateTimeFormatter getFormatter();

    protected abstract @NotNull D fromTemporal(@NotNull T temporal);

    protected abstract @NotNull T toTemporal(@NotNull D data);
}
