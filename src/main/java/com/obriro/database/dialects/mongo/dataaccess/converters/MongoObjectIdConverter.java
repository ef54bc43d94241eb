/*
 * Shows a BSON ObjectId in shell-like form, as ObjectId("<hex>") around its 24-character hex
 * string. Parsing from text is refused.
 */
package com.obriro.database.dialects.mongo.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;

import org.bson.types.ObjectId;
import org.jetbrains.annotations.Nullable;

public class MongoObjectIdConverter implements DataConverter<ObjectId> {

    @Override
    public @Nullable String toString(@Nullable ObjectId value) throws DataConversionException {
        return value==null?null:"ObjectId(\"" + value.toHexString() +  "\")";
    }

    @Override
    public @Nullable ObjectId fromString(@Nullable String text) throws DataConversionException {
        // Throws the unchecked UnsupportedOperationException, so callers should check
        // supportsFromString before calling.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }
}
