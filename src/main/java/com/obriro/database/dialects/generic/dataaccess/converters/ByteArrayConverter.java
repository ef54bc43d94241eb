/*
 * Describes a byte array for display by its detected media type and its length. Parsing text back
 * into bytes is not supported.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.util.MediaTypeDetector;
import com.google.common.net.MediaType;

import org.jetbrains.annotations.Nullable;

public class ByteArrayConverter implements DataConverter<byte[]> {

    @Override
    public byte @Nullable [] fromString(@Nullable String string) throws DataConversionException {
        throw new DataConversionException("Not supported");
    }

    @Override
    public @Nullable String toString(byte @Nullable [] data) throws DataConversionException {
        if (data == null) {
            return null;
        }

        // The media type is detected from the content. If the result is image/png for 1024 bytes,
        // the label is "PNG (1024 bytes)". With no detected type it falls back to "Binary (1024
        // bytes)".
        MediaType mediaType = MediaTypeDetector.detect(data);
        if (mediaType != null) {
            return mediaType.subtype().toUpperCase() + " (" + "%s)".formatted(data.length + " bytes");
        }
        return "Binary (" + "%s)".formatted(data.length + " bytes");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }

}
