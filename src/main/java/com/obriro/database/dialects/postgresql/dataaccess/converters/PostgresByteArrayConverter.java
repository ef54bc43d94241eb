/*
 * Writes a byte array as a PostgreSQL expression that decodes a hex string, so binary values can
 * be inlined into SQL text.
 */
package com.obriro.database.dialects.postgresql.dataaccess.converters;

import com.obriro.database.dialects.generic.dataaccess.converters.ByteArrayConverter;

import org.apache.commons.codec.binary.Hex;
import org.jetbrains.annotations.Nullable;

public class PostgresByteArrayConverter extends ByteArrayConverter {

    @Override
    public @Nullable String toSqlString(byte @Nullable[] value) {
        if (value == null) {
            return null;
        } else {
            // Bytes 0x01 0xAB give (decode('01ab', 'hex')); the hex digits contain no quotes, so
            // no escaping is needed.
            return "(decode('" + Hex.encodeHexString(value) + "', 'hex'))";
        }
    }

}
