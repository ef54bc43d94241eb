/*
 * Renders a java.sql.Clob as a short size label for display. Producing SQL literals and parsing
 * text are not offered: both throw DataConversionException, and supportsFromString reports false.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.generic.dataaccess.wrappers.Lob;

import java.sql.Clob;

import org.jetbrains.annotations.Nullable;

public class ClobConverter implements DataConverter<Clob> {

    @Override
    public @Nullable String toString(@Nullable Clob data) throws DataConversionException {
        // -1 marks an unknown size, and only the Lob wrapper exposes a length. A plain Clob gives
        // "CLOB (? characters)", and a Lob of 500 characters gives "CLOB (500 characters)".
        long length = -1;
        if (data instanceof Lob) {
            length = ((Lob) data).length();
        }
        return data == null ? null : "CLOB (%s characters)".formatted(length == -1 ? "?" : length);
    }

    @Override
    public @Nullable String toSqlString(@Nullable Clob data) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }

    @Override
    public @Nullable Clob fromString(@Nullable String string) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }


    @Override
    public boolean supportsFromString() {
        return false;
    }
}
