/*
 * Converts a BSON timestamp to and from the decimal text of its single 64-bit value, so a round
 * trip keeps both the seconds and the increment.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import org.bson.BsonTimestamp;
import org.jetbrains.annotations.Nullable;

public class MongoBsonTimestampConverter implements DataConverter<BsonTimestamp> {
    @Override
    public @Nullable String toString(@Nullable BsonTimestamp value) throws DataConversionException {
        if (value == null) {
            return null;
        }
        // The value packs seconds in the high 32 bits and the increment in the low 32, so seconds
        // 1 with increment 2 prints as 4294967298.
        return String.valueOf(value.getValue());
    }

    @Override
    public @Nullable BsonTimestamp fromString(@Nullable String text) throws DataConversionException {
        if (text == null) {
            return null;
        }

        // Non-numeric text makes Long.parseLong throw NumberFormatException.
        var current = Long.parseLong(text);
        return new BsonTimestamp(current);
    }
}
