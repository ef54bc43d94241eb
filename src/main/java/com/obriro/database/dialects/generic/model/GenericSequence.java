/*
 * Places a sequence directly under a schema in the generic model. getSchema reads the parent, so
 * the two accessors agree and are null together.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicSchemaChildObject;
import com.obriro.database.model.basic.BasicSequence;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericSequence extends BasicSchemaChildObject, BasicSequence {
    
    @Override
    default @Nullable GenericSchema getSchema() {
        return getParent();
    }

    @Override
    @Nullable GenericSchema getParent();

    @Override
    @Nullable NamedFamily<? extends GenericSequence> getParentFamily();

}
