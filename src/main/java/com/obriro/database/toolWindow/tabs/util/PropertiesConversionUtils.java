package com.obriro.database.toolWindow.tabs.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for converting between {@link Properties} objects
 * and {@code Map<String, List<String>>} representations.
 */
public final class PropertiesConversionUtils {

    private PropertiesConversionUtils() {
    }

    /**
     * Converts {@link Properties} into a {@code Map<String, List<String>>}.
     * <p>
     * Each key from {@link Properties#stringPropertyNames()} is mapped to a list
     * containing exactly one value.
     *
     * @param properties the source properties (must not be {@code null})
     * @return a new map containing the converted properties
     */
    @NotNull
    public static Map<String, List<String>> convertPropertiesToMap(@NotNull Properties properties) {
        // Each key gets its own mutable one-element list, so values can later be added per key.
        // Keys come from stringPropertyNames, which includes defaults and skips non-string
        // entries.
        Map<String, List<String>> resultMap = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);

            if (value == null) continue;

            List<String> list = new ArrayList<>();
            list.add(value);
            resultMap.put(key, list);
        }
        return resultMap;
    }

    /**
     * Only the last value of each list is kept, e.g. a=[1, 2] becomes a=2. Keys with a null or
     * empty list, or a null last value, are left out.
     */
    public static Properties convertMapToProperties(@NotNull Map<String, List<String>> sourceMap) {
        Properties targetProperties = new Properties();
        for (Map.Entry<String, List<String>> entry : sourceMap.entrySet()) {
            List<String> list = entry.getValue();
            if (list == null || list.isEmpty()) continue;

            String lastValue = list.getLast();
            if (lastValue == null) continue;

            targetProperties.setProperty(entry.getKey(), lastValue);
        }

        return targetProperties;
    }

    public static Map<String, List<String>> copyProperties(Map<String, List<String>> properties) {
        // Each list is copied, so edits to the copy's lists don't reach the source; a null list
        // throws.
        Map<String, List<String>> propertiesCopy = new HashMap<>(properties.size());
        properties.forEach((key, value) -> propertiesCopy.put(key, new ArrayList<>(value)));
        return propertiesCopy;
    }
}
