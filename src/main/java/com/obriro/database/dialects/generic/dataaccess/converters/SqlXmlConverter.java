/*
 * Adapts SqlXmlWrapper for display and editing only. Text goes through the wrapper's XML string in
 * both directions, and SQL literal output is refused.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.dialects.generic.dataaccess.wrappers.SqlXmlWrapper;

import org.jetbrains.annotations.Nullable;

public class SqlXmlConverter implements DataConverter<SqlXmlWrapper> {
    @Override
    public @Nullable String toString(@Nullable SqlXmlWrapper value) throws DataConversionException {
        return value == null ? null : value.getXmlString();
    }

    @Override
    public @Nullable SqlXmlWrapper fromString(@Nullable String str) throws DataConversionException {
        // Null is not checked here, so null input gives a wrapper around null rather than null.
        return new SqlXmlWrapper(str);
    }

    @Override
    public @Nullable String toSqlString(@Nullable SqlXmlWrapper value) throws DataConversionException {
        // Always throws, for any value, including null.
        throw new DataConversionException("Not supported");
    }
}
