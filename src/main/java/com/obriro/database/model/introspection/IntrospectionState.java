package com.obriro.database.model.introspection;

import org.jetbrains.annotations.NotNull;

/**
 * The introspection progress of an {@link IntrospectionUnit}.
 */
public enum IntrospectionState {
    PENDING("pending"),
    RUNNING("loading…"),
    COMPLETE("complete");

    @NotNull
    private final String displayName;

    IntrospectionState(@NotNull String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the state of a unit that has not been introspected yet.
     */
    @NotNull
    public static IntrospectionState initial() {
        return PENDING;
    }

    /**
     * @return true if no introspection of the unit is running, so that it may be (re)loaded.
     */
    public boolean isFinal() {
        return this != RUNNING;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
