/*
 * Places an event under a schema in the generic model. getSchema reads the parent, so both
 * accessors return the same schema or are null together.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicEvent;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericEvent extends BasicEvent {

    @Override
    default @Nullable GenericSchema getSchema() {
        return getParent();
    }

    @Override
    @Nullable GenericSchema getParent();

    @Override
    @Nullable NamedFamily<? extends GenericEvent> getParentFamily();

}
