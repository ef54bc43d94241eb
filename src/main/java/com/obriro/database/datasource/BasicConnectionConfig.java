/*
 * Holds a connection's name, driver, URL and properties as a RawConnectionConfig. The driver class
 * name is read from the driver, if one is set. The Properties returned by getProperties are built
 * from the extended map of string lists through PropertiesConversionUtils.
 */
package com.obriro.database.datasource;

import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.tabs.util.PropertiesConversionUtils;
import com.intellij.database.model.RawConnectionConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class BasicConnectionConfig implements RawConnectionConfig {

    /**
     * Property key names for the user, password, driver and URL entries.
     */
    public static final String USER = "user";
    public static final String P_PARAM = "password";
    public static final String DRIVER = "driver";
    public static final String URL = "url";

    protected String name;

    protected DatabaseDriver driver;

    protected String url;
    protected Properties properties = new Properties();

    protected Map<String, List<String>> extendedProperties = new HashMap<>();


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DatabaseDriver getDriver() {
        return driver;
    }

    public void setDriver(DatabaseDriver databaseDriver) {
        this.driver = databaseDriver;
    }

    public String getUrl() {
        return url;
    }

    public String getDriverClass() {
        DatabaseDriver driver = getDriver();
        // Null when no driver has been set.
        return driver != null ? driver.getDriverClassName() : null;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public Properties getProperties() {
        return PropertiesConversionUtils.convertMapToProperties(this.extendedProperties);
    }

    public void setProperties(Properties properties) {
        // Clearing first makes the argument replace the stored entries rather than merge into
        // them.
        this.properties.clear();
        this.properties.putAll(properties);
    }

    public Map<String, List<String>> getExtendedProperties() {
        // Returns the live map, so a caller's changes affect this config.
        return extendedProperties;
    }

    public void setExtendedProperties(Map<String, List<String>> extendedProperties) {
        // Copies into a TreeMap, so keys stay sorted and later changes to the argument do not
        // affect this config; a null argument throws NullPointerException.
        this.extendedProperties = new TreeMap<>(extendedProperties);
    }
}
