/*
 * Renders a BSON regular expression as text naming its pattern and its option flags, each in
 * double quotes. Converting text back is not offered.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import org.bson.BsonRegularExpression;
import org.jetbrains.annotations.Nullable;

/**
 * Returns a string with a regular expression pattern and regex options
 */
public class MongoBsonRegularExpressionConverter implements DataConverter<BsonRegularExpression> {

    @Override
    public @Nullable String toString(@Nullable BsonRegularExpression value) throws DataConversionException {
        if (value == null) {
            return null;
        }
        // Quotes inside the pattern are not escaped, so the pattern a"b with options i yields
        // pattern: "a"b", options: "i".
        return "pattern: \"%s\", options: \"%s\"".formatted(value.getPattern(), value.getOptions());
    }

    @Override
    public @Nullable BsonRegularExpression fromString(@Nullable String text) throws DataConversionException {
        // Throws the unchecked UnsupportedOperationException, so callers should check
        // supportsFromString before calling.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }
}
