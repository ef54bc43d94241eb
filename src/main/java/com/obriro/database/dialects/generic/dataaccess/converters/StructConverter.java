/*
 * Shows java.sql.Struct values as text but supports neither parsing nor SQL literals. Because
 * supportsFromString returns false, callers can tell before calling fromString, which always
 * throws.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.sql.Struct;

import org.jetbrains.annotations.Nullable;

public class StructConverter implements DataConverter<Struct> {
    @Override
    public @Nullable String toString(@Nullable Struct value) throws DataConversionException {
        // The output is whatever the Struct implementation's toString produces.
        return value == null ? null : value.toString();
    }

    @Override
    public @Nullable Struct fromString(@Nullable String str) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }

    @Override
    public @Nullable String toSqlString(@Nullable Struct value) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }
}
