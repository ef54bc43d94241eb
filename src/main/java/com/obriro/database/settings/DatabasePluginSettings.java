/*
 * Holds the plugin's application-level settings and lets the platform persist them to
 * databasePluginSettings.xml: getInstance returns the application service, getState hands out the
 * live State object that callers change directly, and loadState swaps in loaded data after filling
 * missing policies with defaults.
 */
package com.obriro.database.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "com.obriro.database.settings.DatabasePluginSettings", storages = @Storage("databasePluginSettings.xml"))
public class DatabasePluginSettings implements PersistentStateComponent<DatabasePluginSettings.State> {
    public static DatabasePluginSettings getInstance() {
        return ApplicationManager.getApplication().getService(DatabasePluginSettings.class);
    }

    /**
     * Starts with the State defaults until the platform calls loadState.
     */
    private State settings = new State();

    @Override
    public @NotNull State getState() {
        return settings;
    }

    @Override
    public void loadState(@NotNull State state) {
        // A stored file may lack either policy and leave it null; using the same defaults as State
        // keeps switch statements over these enums from hitting null.
        if (state.resultTabViewPolicy == null) {
            state.resultTabViewPolicy = ResultTabViewPolicy.ALWAYS_ADD_NEW_TAB;
        }
        if (state.useTabViewPolicy == null) {
            state.useTabViewPolicy = UseTabViewPolicy.SERVICE_TABS;
        }
        settings = state;
    }

    public static class State {
        public ResultTabViewPolicy resultTabViewPolicy = ResultTabViewPolicy.ALWAYS_ADD_NEW_TAB;
        public UseTabViewPolicy useTabViewPolicy = UseTabViewPolicy.SERVICE_TABS;
        public boolean alwaysFocusOnResult = false;
    }
}
