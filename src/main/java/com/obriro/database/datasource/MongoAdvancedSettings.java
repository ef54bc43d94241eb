/*
 * Holds the advanced settings for MongoDB connections, adding a read preference to the row limit
 * kept by AdvancedSettings. The keep-alive getters are overridden to return fixed values, so
 * keep-alive is reported as off with no period and no query whatever the other settings hold.
 */
package com.obriro.database.datasource;

import com.obriro.database.toolWindow.driver.mongo.ReadPreference;
import com.intellij.util.xmlb.annotations.Tag;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Tag("MongoAdvancedSettings")
public class MongoAdvancedSettings extends AdvancedSettings{

    /**
     * Default settings use the shared DEFAULT_RESULT_SET_MAX_ROWS limit and the primary read
     * preference.
     */
    public static final MongoAdvancedSettings DEFAULT = new MongoAdvancedSettings(DEFAULT_RESULT_SET_MAX_ROWS, ReadPreference.primary);
    private com.obriro.database.toolWindow.driver.mongo.ReadPreference readPreferences;

    public MongoAdvancedSettings(int resultSetMaxRows, com.obriro.database.toolWindow.driver.mongo.ReadPreference readPreferences) {
        super(resultSetMaxRows);
        this.readPreferences = readPreferences;
    }

    /**
     * Leaves readPreferences null.
     */
    public MongoAdvancedSettings() {
    }

    public static @NotNull MongoAdvancedSettings copy(@Nullable MongoAdvancedSettings from) {
        // A null source clones DEFAULT instead of calling the no-argument constructor, so the copy
        // gets the primary read preference rather than null.
        return from != null ? from.clone() : DEFAULT.clone();
    }

    public static @NotNull MongoAdvancedSettings getOrDefault(@Nullable MongoAdvancedSettings advancedSettings) {
        // Returns the shared DEFAULT itself when the argument is null, without cloning it.
        return Objects.requireNonNullElse(advancedSettings, DEFAULT);
    }

    @Override
    public @NotNull MongoAdvancedSettings clone() {
        return (MongoAdvancedSettings) super.clone();
    }

    public com.obriro.database.toolWindow.driver.mongo.ReadPreference getReadPreferences() {
        return readPreferences;
    }

    public void setReadPreferences(com.obriro.database.toolWindow.driver.mongo.ReadPreference readPreferences) {
        this.readPreferences = readPreferences;
    }

    @Override
    public boolean isKeepAlive() {
        return false;
    }

    @Override
    public int getKeepAlivePeriod() {
        return 0;
    }

    @Override
    public @Nullable String getKeepAliveQuery() {
        return null;
    }

}
