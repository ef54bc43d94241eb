/*
 * Places a check constraint in the generic model and narrows its parent, family and schema to
 * generic types. Its parent is a table, and getTable reads that same parent.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicCheck;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericCheck extends GenericConstraint, BasicCheck {

    @Override
    @Nullable GenericTable getParent();
    
    /**
     * Both accessors return the same object, and both are null when the check has no parent table.
     */
    @Override
    default @Nullable GenericTable getTable() {
        return getParent();
    }

    @Override
    @Nullable NamedFamily<? extends GenericCheck> getParentFamily();
    
    @Override
    @Nullable GenericSchema getSchema();

}
