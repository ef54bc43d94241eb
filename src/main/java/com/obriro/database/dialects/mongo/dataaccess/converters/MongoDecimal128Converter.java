/*
 * Converts BSON 128-bit decimals to their text form and back, going through BigDecimal when
 * parsing. Null passes through as null both ways.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import java.math.BigDecimal;

import org.bson.types.Decimal128;
import org.jetbrains.annotations.Nullable;

public class MongoDecimal128Converter implements DataConverter<Decimal128> {
    @Override
    public @Nullable String toString(@Nullable Decimal128 value) throws DataConversionException {
        return value==null?null:value.toString();
    }

    @Override
    public @Nullable Decimal128 fromString(@Nullable String text) throws DataConversionException {
        // The text "1.50" keeps its scale and prints back as "1.50". Malformed text makes
        // BigDecimal throw NumberFormatException.
        return text==null?null:new Decimal128(new BigDecimal(text));
    }
}
