/*
 * Describes a column of a table or view that carries a computed flag, exposed through a metadata
 * property; its table is simply its parent.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasColumn;

import org.jetbrains.annotations.Nullable;

public interface BasicTableOrViewColumn
        extends DasColumn, BasicLikeColumn, BasicTableChildObject {
    BasicMetaProperty<BasicTableOrViewColumn, Boolean> PROPERTY_COMPUTED = new BasicMetaProperty<>(
            "computed", Boolean.class,
            BasicTableOrViewColumn::isComputed,
            BasicTableOrViewColumn::setComputed
    );

    /**
     * Delegates to getParent, so both return the same object, and both return null for a column
     * with no parent.
     */
    @Override
    @Nullable
    default BasicTableOrView getTable() {
        return getParent();
    }
    @Nullable
    @Override
    BasicTableOrView getParent();

    /**
     * Returns null unless an implementation overrides it.
     */
    @Override
    @Nullable
    default PositionedNamedFamily<? extends BasicTableOrViewColumn> getParentFamily() {
        return null;
    }

    boolean isComputed();
    void setComputed(boolean isComputed);
}
