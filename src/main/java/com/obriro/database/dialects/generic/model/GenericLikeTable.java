/*
 * Gives tables and views a common parent type in the generic model. Both sit under a schema and
 * expose ordered column families, so triggers and callers can work with either kind.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicSchemaChildObject;
import com.obriro.database.model.basic.BasicTableOrView;
import com.obriro.database.model.family.PositionedNamedFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericLikeTable extends BasicSchemaChildObject, BasicTableOrView {
    
    /**
     * A positioned family keeps columns in ordinal order, and each subtype narrows the element
     * type further.
     */
    @Override
    @NotNull PositionedNamedFamily<? extends GenericLikeColumn> getColumns();

    @Override
    @Nullable GenericSchema getSchema();
    
}
