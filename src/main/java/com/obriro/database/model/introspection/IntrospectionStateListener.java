package com.obriro.database.model.introspection;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the {@link IntrospectionState} of a unit of a model changes.
 */
@FunctionalInterface
public interface IntrospectionStateListener {
    void introspectionStateChanged(@NotNull IntrospectionUnit unit);
}
