/*
 * Exposes a BSON JavaScript code value as its plain source text and wraps text back into a Code
 * value, while reporting that parsing from text is not supported.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import org.bson.types.Code;
import org.jetbrains.annotations.Nullable;

public class MongoCodeConverter implements DataConverter<Code> {

    @Override
    public @Nullable String toString(@Nullable Code value) throws DataConversionException {
        return value==null?null:value.getCode();
    }

    @Override
    public @Nullable Code fromString(@Nullable String text) throws DataConversionException {
        // Unlike toString, a null argument is handed to the Code constructor instead of giving
        // null.
        return new Code(text);
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }
}
