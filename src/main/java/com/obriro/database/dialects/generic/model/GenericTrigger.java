/*
 * Defines a trigger whose parent is a GenericLikeTable, so it can sit under either a table or a
 * view. getTable returns that parent.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicTrigger;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericTrigger extends BasicTrigger {

    @Override
    default @Nullable GenericLikeTable getTable() {
        return getParent();
    }

    @Override
    @Nullable GenericLikeTable getParent();
    
    @Override
    @Nullable NamedFamily<? extends GenericTrigger> getParentFamily();
    
    @Override
    @Nullable GenericSchema getSchema();
    

}
