package com.obriro.database.dialects.postgresql.dataaccess.wrappers;

import com.obriro.database.dialects.generic.dataaccess.wrappers.BlobCachedSize;

import java.sql.Blob;

import org.jetbrains.annotations.NotNull;

/**
 * A PostgreSQL large object: the BLOB and the OID the column holds.
 */
public class PostgresBlob extends BlobCachedSize {

    private final long oid;

    public PostgresBlob(@NotNull Blob blob, long oid) {
        super(blob);
        this.oid = oid;
    }

    public long getOid() {
        return oid;
    }
}
