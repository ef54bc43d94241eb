/*
 * Defines a table in the generic model. Its parent is a schema, and it owns families of columns,
 * indices, keys, foreign keys, checks, triggers and partitions. Each family is narrowed to the
 * matching generic type, so callers can move from a table to its parts without casts. getSchema
 * reads the parent.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericTable extends BasicTable, GenericLikeTable {

    @Override
    default @Nullable GenericSchema getSchema() {
        return getParent();
    }
    
    @Override
    @Nullable GenericSchema getParent();
    
    @Override
    @Nullable NamedFamily<? extends GenericTable> getParentFamily();
    
    /**
     * Narrows the column type from GenericLikeTable to table columns, keeping their order.
     */
    @Override
    @NotNull PositionedNamedFamily<? extends GenericTableColumn> getColumns();

    @Override
    @NotNull NamedFamily<? extends GenericIndex> getIndices();

    @Override
    @NotNull NamedFamily<? extends GenericKey> getKeys();

    @Override
    @NotNull NamedFamily<? extends GenericForeignKey> getForeignKeys();

    @Override
    @NotNull NamedFamily<? extends GenericCheck> getChecks();

    /**
     * Each trigger's parent is a GenericLikeTable, and this table satisfies that type.
     */
    @Override
    @NotNull NamedFamily<? extends GenericTrigger> getTriggers();

    @Override
    @NotNull NamedFamily<? extends GenericTablePartition> getPartitions();

}
