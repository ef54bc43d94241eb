/*
 * Three password-saving choices with lenient lookups by position and by name, both falling back to
 * NEVER.
 */
package com.obriro.database.toolWindow;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Available strategies for saving the password when connecting to the datasource.
 */
public enum SavePasswordStrategy {
    NEVER,
    TILL_RESTART,
    ALWAYS;

    private static final Logger log = Logger.getInstance(SavePasswordStrategy.class);

    /**
     * Matches the index against each constant's ordinal, so 2 gives ALWAYS and any index outside 0
     * to 2 gives NEVER. Reordering the constants changes these results.
     */
    public static SavePasswordStrategy get(int index) {
        for (SavePasswordStrategy s : SavePasswordStrategy.values()) {
            if (s.ordinal() == index) {
                return s;
            }
        }
        return NEVER;
    }

    /**
     * Unknown names are logged and give NEVER. A null name is not caught, since Enum.valueOf
     * throws NullPointerException for it.
     */
    public static SavePasswordStrategy getValue(String strategy) {
        try {
            return SavePasswordStrategy.valueOf(strategy);
        } catch (IllegalArgumentException e) {
            log.warn("Cannot convert %s to SavePasswordStrategy (%s)".formatted(strategy, e.getMessage()));
            return NEVER;
        }
    }
}
