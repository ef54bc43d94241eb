/*
 * Maps the first two bytes of a binary value to a Guava MediaType and builds Swing file filters by
 * file extension. detect turns a byte signature into a media type, and createFileFilter takes such
 * a type and matches file names against the extension table. Both read static maps that are filled
 * once when the class loads.
 */
package com.obriro.database.util;

import com.google.common.net.MediaType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.codec.binary.Hex;
import org.jetbrains.annotations.Nullable;

public class MediaTypeDetector {
    private MediaTypeDetector() {}

    /**
     * Keys are the lowercase hex of exactly two bytes, which is the form Hex.encodeHexString
     * produces, so lookups in detect can match these strings.
     */
    private static final Map<String, MediaType> byteToMediaType = new HashMap<>();
    private static final Map<MediaType, String> mediaTypeToFileExt = new HashMap<>();

    static {
        byteToMediaType.put("424d", MediaType.BMP);
        byteToMediaType.put("4749", MediaType.GIF);
        byteToMediaType.put("0010", MediaType.ICO);
        byteToMediaType.put("ffd8", MediaType.JPEG);
        byteToMediaType.put("8950", MediaType.PNG);
        byteToMediaType.put("2550", MediaType.PDF);
        byteToMediaType.put("4920", MediaType.TIFF);
    }

    static {
        mediaTypeToFileExt.put(MediaType.BMP, ".bmp");
        mediaTypeToFileExt.put(MediaType.GIF, ".gif");
        mediaTypeToFileExt.put(MediaType.ICO, ".ico");
        mediaTypeToFileExt.put(MediaType.JPEG, ".jpg");
        mediaTypeToFileExt.put(MediaType.PNG, ".png");
        mediaTypeToFileExt.put(MediaType.PDF, ".pdf");
        mediaTypeToFileExt.put(MediaType.TIFF, ".tiff");
    }

    /**
     * Returns null for null or one-byte input and for any two-byte signature not in the table;
     * bytes after the second are ignored.
     */
    public static @Nullable MediaType detect(byte @Nullable [] value) {
        if (value == null || value.length < 2) {
            return null;
        }

        byte[] sign = new byte[] { value[0], value[1] };
        String signString = Hex.encodeHexString(sign);

        return byteToMediaType.get(signString);
    }

    public static FileFilter createFileFilter(MediaType mediaType) {
        return new FileFilter() {
            @Override
            public boolean accept(File f) {
                // A name passes only if it ends with the extension mapped for the type, and the
                // comparison is case-sensitive, so a name ending in ".PNG" is not accepted by the
                // PNG filter.
                return f.getName().endsWith(mediaTypeToFileExt.get(mediaType));
            }

            @Override
            public String getDescription() {
                return mediaType.toString();
            }
        };
    }
}
