/*
 * Defines a database node of the generic model. Its parent is a GenericRoot and its schemas are a
 * non-null GenericSchema family. It also acts as an introspection unit, as a schema does.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.introspection.IntrospectionUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericDatabase extends BasicDatabase, IntrospectionUnit {
    
    /**
     * This is a typed shortcut rather than an override: it returns getParent, so it is null
     * whenever the database has no parent root.
     */
    default @Nullable GenericRoot getRoot() {
        return getParent();
    }

    @Override
    @Nullable GenericRoot getParent();

    @Override
    @Nullable NamedFamily<? extends GenericDatabase> getParentFamily();

    @Override
    @NotNull NamedFamily<? extends GenericSchema> getSchemas();

}
