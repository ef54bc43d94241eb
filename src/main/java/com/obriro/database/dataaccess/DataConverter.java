/*
 * Two-way conversion between a value of type T and its text form, with a separate hook for
 * rendering SQL text.
 */
package com.obriro.database.dataaccess;

import org.jetbrains.annotations.Nullable;

public interface DataConverter<T> {

    @Nullable String toString(@Nullable T dataObject) throws DataConversionException;

    @Nullable T fromString(@Nullable String str) throws DataConversionException;

    default boolean supportsFromString() {
        return true;
    }

    /**
     * Falls back to the plain string form unless overridden.
     */
    default @Nullable String toSqlString(@Nullable T dataObject) throws DataConversionException {
        return toString(dataObject);
    }
}
