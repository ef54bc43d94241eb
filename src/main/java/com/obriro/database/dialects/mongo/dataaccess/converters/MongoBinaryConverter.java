/*
 * Turns BSON binary values into display text of the form Base64(...), holding the standard Base64
 * encoding of the raw bytes. Parsing back from text is refused.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.util.Base64;

import org.bson.types.Binary;
import org.jetbrains.annotations.Nullable;

/**
 * Returns a base64 representation of the binary data.
 */
public class MongoBinaryConverter implements DataConverter<Binary> {

    @Override
    public @Nullable String toString(@Nullable Binary value) throws DataConversionException {
        if (value == null) {
            return null;
        }
        // The bytes 1, 2, 3 encode to AQID, giving "Base64(AQID)". An empty array gives
        // "Base64()".
        return "Base64(" + Base64.getEncoder().encodeToString(value.getData()) +  ")";
    }

    @Override
    public @Nullable Binary fromString(@Nullable String text) throws DataConversionException {
        // Callers are told through supportsFromString not to call this.
        throw new DataConversionException("Not supported");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }
}
