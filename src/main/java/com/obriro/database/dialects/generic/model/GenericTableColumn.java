/*
 * Defines a table column in the generic model. Its parent is the table, reachable through
 * getTable, and its family is positioned, so the column keeps its place in the table's column
 * order.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicTableColumn;
import com.obriro.database.model.family.PositionedNamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericTableColumn extends BasicTableColumn, GenericLikeColumn {

    @Override
    default @Nullable GenericTable getTable() {
        return getParent();
    }
    
    @Override
    @Nullable GenericTable getParent();
    
    @Override
    @Nullable PositionedNamedFamily<? extends GenericTableColumn> getParentFamily();
    
    /**
     * The schema stays abstract here and is not derived from the parent table.
     */
    @Override
    @Nullable GenericSchema getSchema();
    

}
