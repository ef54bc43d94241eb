/*
 * Shows any value for display through its own toString, passing null through unchanged. Parsing
 * text is not supported: fromString throws and supportsFromString reports false.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import org.jetbrains.annotations.Nullable;

public class ObjectConverter implements DataConverter<Object> {

    @Override
    public @Nullable String toString(@Nullable Object data) throws DataConversionException {
        // Because the output is whatever the runtime class's toString returns, it may not match
        // any format that another converter could parse.
        return data == null ? null : data.toString();
    }

    @Override
    public @Nullable Object fromString(@Nullable String string) throws DataConversionException {
        throw new DataConversionException("ObjectConverter does not support fromString");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }
}
