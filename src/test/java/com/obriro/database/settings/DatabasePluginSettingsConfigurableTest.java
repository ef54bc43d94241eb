package com.obriro.database.settings;

import com.intellij.idea.ApplicationImpl;
import com.intellij.idea.Main;
import com.intellij.idea.PluginXml;
import com.intellij.openapi.options.Configurable;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The "Database" settings page of plugin.xml saves where results open, and the choice survives a restart. */
class DatabasePluginSettingsConfigurableTest {
    @Test
    void pageSavesWhereResultsOpen(@TempDir Path dir) throws Exception {
        String oldConfig = System.setProperty("idea.config.path", dir.toString());
        Main.closeApplication();
        try {
            Element page = ApplicationImpl.getInstance().xml().extensions("com.intellij.applicationConfigurable").stream()
                    .filter(e -> "Database".equals(e.getAttributeValue("displayName"))).findFirst().orElseThrow();
            Configurable configurable = (Configurable) ApplicationImpl.getInstance().create(PluginXml.load(page.getAttributeValue("instance")));
            assertEquals("Database", configurable.getDisplayName());
            JComponent component = configurable.createComponent();
            configurable.reset();
            assertFalse(configurable.isModified());
            button(component, UseTabViewPolicy.EDITOR_TABS.getLabel()).doClick();
            button(component, ResultTabViewPolicy.ALWAYS_REPLACE.getLabel()).doClick();
            assertTrue(configurable.isModified());
            configurable.apply();
            assertFalse(configurable.isModified());

            Main.closeApplication();
            DatabasePluginSettings.State state = DatabasePluginSettings.getInstance().getState();
            assertEquals(UseTabViewPolicy.EDITOR_TABS, state.useTabViewPolicy);
            assertEquals(ResultTabViewPolicy.ALWAYS_REPLACE, state.resultTabViewPolicy);
        } finally {
            Main.closeApplication();
            if (oldConfig == null) System.clearProperty("idea.config.path");
            else System.setProperty("idea.config.path", oldConfig);
        }
    }

    private static AbstractButton button(Component component, String text) {
        if (component instanceof AbstractButton b && text.equals(b.getText())) return b;
        if (component instanceof Container c) {
            for (Component child : c.getComponents()) {
                AbstractButton found = button(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
