/*
 * Defines a generic subpartition that narrows only its parent family, using a plain Family rather
 * than a NamedFamily, to subpartitions.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicTableSubpartition;
import com.obriro.database.model.family.Family;

import org.jetbrains.annotations.Nullable;

public interface GenericTableSubpartition extends BasicTableSubpartition {
    
    @Override
    @Nullable Family<? extends GenericTableSubpartition> getParentFamily();

}
