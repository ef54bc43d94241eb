/*
 * Renders a java.sql.Blob as a short size label for display. Producing SQL literals and parsing
 * text are not offered: both throw DataConversionException, and supportsFromString reports false.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.generic.dataaccess.wrappers.Lob;

import java.sql.Blob;

import org.jetbrains.annotations.Nullable;

public class BlobConverter implements DataConverter<Blob> {

    @Override
    public @Nullable String toString(@Nullable Blob data) throws DataConversionException {
        // -1 marks an unknown size, and only the Lob wrapper exposes a length. A plain Blob gives
        // "BLOB (? bytes)", and a Lob of 2048 bytes gives "BLOB (2048 bytes)".
        long length = -1;
        if (data instanceof Lob) {
            length = ((Lob) data).length();
        }
        return data == null ? null : "BLOB (%s bytes)".formatted(length == -1 ? "?" : length);
    }

    @Override
    public @Nullable String toSqlString(@Nullable Blob data) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }

    @Override
    public @Nullable Blob fromString(@Nullable String string) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }


    @Override
    public boolean supportsFromString() {
        return false;
    }
}
