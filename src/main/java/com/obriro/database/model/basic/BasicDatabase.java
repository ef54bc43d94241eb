package com.obriro.database.model.basic;

import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.introspection.IntrospectionErrorAware;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A database (catalog): a namespace holding schemas.
 */
public interface BasicDatabase extends BasicNamespace, BasicNamedElement, IntrospectionErrorAware {

    @NotNull
    NamedFamily<? extends BasicSchema> getSchemas();

    @Nullable
    default BasicSchema findSchema(@NotNull String name) {
        return getSchemas().get(name);
    }
}
