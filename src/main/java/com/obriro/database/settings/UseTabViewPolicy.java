/*
 * Lists where a data table can open, each choice carrying the label shown on its radio button in
 * the settings panel.
 */
package com.obriro.database.settings;

import org.jetbrains.annotations.NotNull;

public enum UseTabViewPolicy {
    EDITOR_TABS("Editor area"),
    SERVICE_TABS("Service window");

    private final @NotNull String label;

    UseTabViewPolicy(@NotNull String label) {
        this.label = label;
    }

    public @NotNull String getLabel() {
        return label;
    }
}
