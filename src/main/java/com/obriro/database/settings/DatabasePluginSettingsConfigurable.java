/*
 * Plugs the settings panel into the IDE settings dialog under the name Database. The platform
 * calls createComponent first, which builds the panel and stores it; isModified, apply and reset
 * then all use that stored panel, comparing against or writing into the live
 * DatabasePluginSettings state.
 */
package com.obriro.database.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class DatabasePluginSettingsConfigurable implements Configurable {
    private DatabasePluginSettingsComponent component;

    @Override
    public @Nullable JComponent createComponent() {
        component = new DatabasePluginSettingsComponent();
        return component.getMainPanel();
    }

    @Override
    public boolean isModified() {
        DatabasePluginSettings.State state = DatabasePluginSettings.getInstance().getState();
        // Enum constants are single instances, so != compares their values; any one of the three
        // differing is enough to report a change.
        return state.resultTabViewPolicy != component.getResultTabViewPolicy()
                || state.useTabViewPolicy != component.getUseTabViewPolicy()
                || state.alwaysFocusOnResult != component.isAlwaysFocusOnResult();
    }

    @Override
    public void apply() throws ConfigurationException {
        // Writes straight into the live state object that getState hands to the platform for
        // saving; nothing here throws ConfigurationException.
        DatabasePluginSettings.State state = DatabasePluginSettings.getInstance().getState();
        state.resultTabViewPolicy = component.getResultTabViewPolicy();
        state.useTabViewPolicy = component.getUseTabViewPolicy();
        state.alwaysFocusOnResult = component.isAlwaysFocusOnResult();
    }

    @Override
    public void reset() {
        component.revertChanges();
    }

    @Override
    public String getDisplayName() {
        return "Database";
    }
}
