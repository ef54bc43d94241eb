package com.obriro.database.model.introspection;

import org.jetbrains.annotations.Nullable;

/**
 * An element that keeps the error of its last introspection.
 */
public interface IntrospectionErrorAware {

    @Nullable
    IntrospectionError getIntrospectionError();

    void setIntrospectionError(@Nullable IntrospectionError error);

    default void setIntrospectionError(@Nullable Exception e) {
        setIntrospectionError(e == null ? null : IntrospectionError.of(e));
    }

    default void clearIntrospectionError() {
        setIntrospectionError((IntrospectionError) null);
    }

    default boolean hasIntrospectionError() {
        return getIntrospectionError() != null;
    }
}
