/*
 * Defines a table partition in the generic model. The partitioned table is its parent, and
 * getTable reads that parent, so both are the same object or null together.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicTablePartition;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericTablePartition extends BasicTablePartition {

    @Override
    default @Nullable GenericTable getTable() {
        return getParent();
    }
    
    @Override
    @Nullable NamedFamily<? extends GenericTablePartition> getParentFamily();

    @Override
    @Nullable GenericTable getParent();

}
