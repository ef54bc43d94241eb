/*
 * Defines a view column in the generic model, kept at its position within the view's column
 * family.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.family.PositionedNamedFamily;

import org.jetbrains.annotations.Nullable;

public interface GenericViewColumn extends GenericLikeColumn {

    /**
     * This is a typed shortcut rather than an override: it returns getParent, so it is null
     * whenever getParent is.
     */
    default @Nullable GenericView getView() {
        return getParent();
    }

    @Override
    @Nullable PositionedNamedFamily<? extends GenericViewColumn> getParentFamily();
    
    @Override
    @Nullable GenericSchema getSchema();

    @Override
    @Nullable GenericView getParent();

}
