package com.obriro.database.model.introspection;

import com.obriro.database.model.basic.BasicElement;

import org.jetbrains.annotations.NotNull;

/**
 * An element that is introspected as a whole (a database or a schema): it can be reloaded on its own.
 */
public interface IntrospectionUnit extends BasicElement {

    @NotNull
    IntrospectionState getIntrospectionState();

    void setIntrospectionState(@NotNull IntrospectionState state);
}
