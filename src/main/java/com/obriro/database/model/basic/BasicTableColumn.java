/*
 * Models a table column whose auto-increment flag is not stored. It is derived from, and written
 * through, the nullable sequence specification, and both are published as meta properties.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.Nullable;

public interface BasicTableColumn extends BasicTableOrViewColumn {
    BasicMetaProperty<BasicTableColumn, SequenceSpecification> PROPERTY_SEQUENCE_SPECIFICATION = new BasicMetaProperty<>("sequenceSpecification", SequenceSpecification.class, BasicTableColumn::getSequenceSpecification, BasicTableColumn::setSequenceSpecification);
    BasicMetaProperty<BasicTableColumn, Boolean> PROPERTY_AUTO_INCREMENT = new BasicMetaProperty<>("autoIncrement", Boolean.class, BasicTableColumn::isAutoIncrement, BasicTableColumn::setAutoIncrement);

    @Nullable
    SequenceSpecification getSequenceSpecification();
    void setSequenceSpecification(@Nullable SequenceSpecification v);

    /**
     * Returns true exactly when a specification is set, so a column with any specification counts
     * as auto-increment.
     */
    default boolean isAutoIncrement() {
        return this.getSequenceSpecification() != null;
    }

    /**
     * Passing true stores SequenceSpecification.UNKNOWN, replacing any detailed specification
     * already present, and passing false clears it to null. So calling setAutoIncrement(true) on a
     * column that has a full specification loses that detail.
     */
    default void setAutoIncrement(boolean autoIncr) {
        this.setSequenceSpecification(autoIncr ? SequenceSpecification.UNKNOWN : null);
    }

    @Override
    @Nullable
    default BasicTable getTable() {
        // The parent is declared as a BasicTable, so the table is the parent, and null when the
        // parent is null.
        return this.getParent();
    }

    @Override
    @Nullable
    BasicTable getParent();

    @Override
    @Nullable
    default PositionedNamedFamily<? extends BasicTableColumn> getParentFamily() {
        // Columns report no parent family.
        return null;
    }
}
