/*
 * Places a routine under a schema in the generic model. getSchema returns the parent, so the
 * schema and the parent are the same object or are both null.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicRoutine;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericRoutine extends BasicRoutine {

    @Override
    default @Nullable GenericSchema getSchema() {
        return getParent();
    }

    @Override
    @Nullable GenericSchema getParent();

    @Override
    @Nullable NamedFamily<? extends GenericRoutine> getParentFamily();
    
}
