// Stand-in for the IntelliJ Platform's FileUtilRt.
package com.intellij.openapi.util.io;

public final class FileUtilRt {
    /** Files above this size (20 MB) are not loaded into memory in one go. */
    public static final int LARGE_FOR_CONTENT_LOADING = 20 * 1024 * 1024;

    public static boolean isTooLarge(long length) {
        return length > LARGE_FOR_CONTENT_LOADING;
    }
}
