/*
 * Converts UUIDs to and from their standard hyphenated text, rejecting null or malformed input on
 * parse. SQL literals are written as that text in single quotes.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class UUIDConverter implements DataConverter<UUID> {
    @Override
    public @Nullable String toString(@Nullable UUID value) throws DataConversionException {
        return value == null ? null : value.toString();
    }

    @Override
    public @Nullable UUID fromString(@Nullable String str) throws DataConversionException {
        // Unlike the other directions, null input here is an error rather than a null result.
        if (str == null) {
            throw new DataConversionException("Cannot convert null to UUID");
        }
        try {
            return UUID.fromString(str);
        } catch (IllegalArgumentException e) {
            throw new DataConversionException("Cannot convert '" + str + "' to UUID");
        }
    }

    @Override
    public @Nullable String toSqlString(@Nullable UUID value) throws DataConversionException {
        if (value == null) {
            return null;
        }
        // A UUID string holds only hex digits and hyphens, so plain single quotes need no
        // escaping.
        return "'%s'".formatted(value.toString());
    }
}
