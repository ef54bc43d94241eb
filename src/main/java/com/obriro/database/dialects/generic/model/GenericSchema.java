/*
 * Defines the schema node of the generic model, which sits between a database parent and child
 * families of sequences, tables, views, routines and events. Like the database, it is an
 * introspection unit. getDatabase simply reads the parent.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.introspection.IntrospectionUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericSchema extends BasicSchema, IntrospectionUnit {
    
    @Override
    default @Nullable GenericDatabase getDatabase() {
        return getParent();
    }

    @Override
    @Nullable GenericDatabase getParent();

    @Override
    @Nullable NamedFamily<? extends GenericSchema> getParentFamily();

    /**
     * Each child family getter is declared non-null, so a schema with no objects of a kind returns
     * an empty family rather than null.
     */
    @NotNull NamedFamily<? extends GenericSequence> getSequences();
    
    @NotNull NamedFamily<? extends GenericTable> getTables();
    
    @NotNull NamedFamily<? extends GenericView> getViews();
    
    @NotNull NamedFamily<? extends GenericRoutine> getRoutines();

    @NotNull NamedFamily<? extends GenericEvent> getEvents();

}
