/*
 * Shows a Map for display through its own toString, passing null through unchanged. Parsing text
 * into a Map is not supported and throws DataConversionException.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MapConverter implements DataConverter<Map> {

    @Override
    public @Nullable Map fromString(@Nullable String string) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }

    @Override
    public @Nullable String toString(@Nullable Map data) throws DataConversionException {
        // The output format depends entirely on the map implementation's toString, for example
        // "{a=1}" for the JDK hash maps.
        return data == null ? null : data.toString();
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }

}
