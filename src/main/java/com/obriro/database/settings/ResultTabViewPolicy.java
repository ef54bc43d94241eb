/*
 * Lists the three ways result tabs can be handled, each carrying the label the settings panel
 * shows on its radio button.
 */
package com.obriro.database.settings;

import org.jetbrains.annotations.NotNull;

public enum ResultTabViewPolicy {
    ALWAYS_REPLACE("Use single tab"),
    TRY_REPLACE_EXISTING("Reuse existing tab"),
    ALWAYS_ADD_NEW_TAB("Open new tab");

    private final @NotNull String label;

    ResultTabViewPolicy(@NotNull String label) {
        this.label = label;
    }

    public @NotNull String getLabel() {
        return label;
    }
}
