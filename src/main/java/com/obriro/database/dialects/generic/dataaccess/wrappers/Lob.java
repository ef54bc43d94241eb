/*
 * Describes a large object by a nullable start string, a length and a binary stream that can throw
 * SQLException.
 */
package com.obriro.database.dialects.generic.dataaccess.wrappers;

import java.io.InputStream;
import java.sql.SQLException;

import org.jetbrains.annotations.Nullable;

public interface Lob {
    @Nullable
    String getStartString();
    long length();
    InputStream getBinaryStream() throws SQLException;
}
