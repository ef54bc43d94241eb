/*
 * Turns a list of jar paths into file URLs in the same order, stopping with MalformedURLException
 * at the first path that cannot be converted.
 */
package com.obriro.database.toolWindow.driver.util;

import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FileUtil {

    private static final Logger log = Logger.getInstance(FileUtil.class.getCanonicalName());

    public static @NotNull URL[] jarsToURLs(@NotNull List<@NotNull String> jars) throws MalformedURLException {
        List<URL> list = new ArrayList<>();

        for (String path : jars) {
            // Going through File and toURI resolves relative paths against the working directory
            // and escapes characters such as spaces.
            URL url = new File(path).toURI().toURL();
            list.add(url);
        }

        return list.toArray(new URL[0]);
    }


}
