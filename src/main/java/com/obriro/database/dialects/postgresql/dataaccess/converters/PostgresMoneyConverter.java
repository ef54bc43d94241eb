/*
 * Handles the money type in one direction only: a PostgresMoney value is written out as the text
 * it was built from, while parsing text back is refused.
 */
package com.obriro.database.dialects.postgresql.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.postgresql.dataaccess.wrappers.PostgresMoney;

import org.jetbrains.annotations.Nullable;

public class PostgresMoneyConverter implements DataConverter<PostgresMoney> {

    @Override
    public @Nullable String toString(@Nullable PostgresMoney value) throws DataConversionException {
        return value == null ? null : value.toString();
    }

    @Override
    public @Nullable PostgresMoney fromString(@Nullable String strValue) throws DataConversionException {
        // Every call throws, null included, and supportsFromString returns false to report that.
        throw new DataConversionException("Conversion not supported");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }

}
