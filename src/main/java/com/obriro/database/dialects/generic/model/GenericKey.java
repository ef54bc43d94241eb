/*
 * Defines a key constraint owned by a table in the generic model. getTable reads the parent, so
 * the two accessors never differ, and the parent family groups the table's keys.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericKey extends GenericConstraint, BasicKey {

    @Override
    default @Nullable GenericTable getTable() {
        return getParent();
    }

    @Override
    @Nullable GenericTable getParent();
    
    @Override
    @Nullable NamedFamily<? extends GenericKey> getParentFamily();
    
    @Override
    @Nullable GenericSchema getSchema();
    

}
