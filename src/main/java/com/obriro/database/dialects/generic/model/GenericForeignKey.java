/*
 * Defines a foreign key constraint owned by a table in the generic model. getTable returns the
 * parent, so both accessors yield the same table, and the parent family holds the sibling foreign
 * keys.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericForeignKey extends GenericConstraint, BasicForeignKey {

    @Override
    default @Nullable GenericTable getTable() {
        return getParent();
    }

    @Override
    @Nullable GenericTable getParent();
    
    @Override
    @Nullable NamedFamily<? extends GenericForeignKey> getParentFamily();
    
    /**
     * The schema stays abstract here and is not derived through the parent table.
     */
    @Override
    @Nullable GenericSchema getSchema();

}
