/*
 * Adapts a pair of functions into a DataConverter. Null passes through without calling either
 * function. Any exception a function throws is wrapped in a DataConversionException that records
 * the value, the direction that failed and the data class.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommonConverter<T> implements DataConverter<T> {

    @NotNull
    private final Class<?> dataClass;
    @NotNull
    private final Function<? super T, String> toString;
    @NotNull
    private final Function<String, ? extends T> fromString;

    /**
     * Uses Object.toString for display, so a caller supplies only the parsing function, for
     * example Integer::valueOf.
     */
    public CommonConverter(@NotNull Class<?> dataClass, @NotNull Function<String, ? extends T> toData) {
        this(dataClass, Object::toString, toData);
    }

    public CommonConverter(@NotNull Class<?> dataClass, @NotNull Function<? super T, String> toString, @NotNull Function<String, ? extends T> fromString) {
        this.dataClass = dataClass;
        this.toString = toString;
        this.fromString = fromString;
    }

    @Override
    public @Nullable String toString(@Nullable T data) throws DataConversionException {
        try {
            return data == null ? null : toString.apply(data);
        } catch (Exception e) {
            throw new DataConversionException("Object \"%s\" as %s can't be converted to %s".formatted(data, dataClass.getName(), String.class.getName()), e, data, null, dataClass);
        }
    }

    @Override
    public @Nullable T fromString(@Nullable String string) throws DataConversionException {
        try {
            // An empty string is handed to the function rather than treated as null, so for
            // Integer::valueOf it fails with a NumberFormatException that is wrapped below.
            return string == null ? null : fromString.apply(string);
        } catch (Exception e) {
            throw new DataConversionException("String \"%s\" can't be converted to %s".formatted(string, dataClass.getName()), e, null, string, dataClass);
        }
    }

}
