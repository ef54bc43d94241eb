/*
 * Defines a view in the generic model: a table-like object under a schema that carries source
 * text. It exposes positioned view columns and a family of triggers, and getSchema reads the
 * parent schema.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicView;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericView extends GenericLikeTable, BasicView, GenericObjectWithSource {

    
    @Override
    default @Nullable GenericSchema getSchema() {
        return getParent();
    }

    @Override
    @Nullable GenericSchema getParent();

    @Override
    @Nullable NamedFamily<? extends GenericView> getParentFamily();

    /**
     * Narrows the column type from GenericLikeTable to view columns while keeping their order.
     */
    @Override
    @NotNull PositionedNamedFamily<? extends GenericViewColumn> getColumns();

    @Override
    @NotNull NamedFamily<? extends GenericTrigger> getTriggers();

}
