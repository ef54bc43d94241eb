/*
 * Converts a blob to text for PostgreSQL, where a blob is written as the object identifier held by
 * a PostgresBlob wrapper rather than as its bytes.
 */
package com.obriro.database.dialects.postgresql.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dialects.generic.dataaccess.converters.BlobConverter;
import com.obriro.database.dialects.postgresql.dataaccess.wrappers.PostgresBlob;

import java.sql.Blob;

import org.jetbrains.annotations.Nullable;

public class PostgresBlobConverter extends BlobConverter {

    @Override
    public @Nullable String toString(@Nullable Blob blob) throws DataConversionException {
        if (blob == null) {
            return null;
        } else if (blob instanceof PostgresBlob) {
             return String.valueOf(((PostgresBlob) blob).getOid());
        } else {
            // Any Blob implementation other than PostgresBlob is rejected with
            // DataConversionException, and its contents are never read.
            throw new DataConversionException("Unexpected blob type");
        }
    }

}
