/*
 * Converts Boolean values to and from their text form, passing null through unchanged in both
 * directions.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import org.jetbrains.annotations.Nullable;

public class BooleanConverter implements DataConverter<Boolean> {

    @Override
    public @Nullable String toString(@Nullable Boolean data) {
        return data != null ? data.toString() : null;
    }

    @Override
    public @Nullable Boolean fromString(@Nullable String string) throws DataConversionException {
        if (string == null) {
            return null;
        }
        // Matching ignores case, so "TRUE" and "False" both parse. Any other text, including an
        // empty string or "1", fails with a DataConversionException carrying the input string and
        // the target class.
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        throw new DataConversionException("String \"%s\" can't be converted to %s".formatted(string, Boolean.class.getName()),
                null, null, string, Boolean.class);
    }
}
