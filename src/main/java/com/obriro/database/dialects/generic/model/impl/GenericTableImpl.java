/*
 * A table element in the generic dialect model. It owns seven child families (columns, indices,
 * keys, foreign keys, checks, triggers and partitions), each created with this table as owner, an
 * object kind and a constructor reference. Its parent schema is found by casting the owner of its
 * parent family. Scalar properties are read from getDelegate(), and each setter compares the new
 * value with the current one and forwards to the delegate only when they differ.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericCheck;
import com.obriro.database.dialects.generic.model.GenericForeignKey;
import com.obriro.database.dialects.generic.model.GenericIndex;
import com.obriro.database.dialects.generic.model.GenericKey;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.dialects.generic.model.GenericTablePartition;
import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.impl.PositionedNamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.Function;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericTableImpl extends AbstractRegularElement<GenericTable> implements GenericTable {
    /**
     * Columns are the only positioned family; the other six are named families. getFamilies,
     * familyOf and the getters below must stay in step with these fields.
     */
    private final PositionedNamedElementFamily<GenericTableColumnImpl> columns =
            new PositionedNamedElementFamily<>(this, ObjectKind.COLUMN, GenericTableColumnImpl::new);
    private final NamedElementFamily<GenericIndexImpl> indices =
            new NamedElementFamily<>(this, ObjectKind.INDEX, GenericIndexImpl::new);
    private final NamedElementFamily<GenericKeyImpl> keys =
            new NamedElementFamily<>(this, ObjectKind.KEY, GenericKeyImpl::new);
    private final NamedElementFamily<GenericForeignKeyImpl> foreignKeys =
            new NamedElementFamily<>(this, ObjectKind.FOREIGN_KEY, GenericForeignKeyImpl::new);
    private final NamedElementFamily<GenericCheckImpl> checks =
            new NamedElementFamily<>(this, ObjectKind.CHECK, GenericCheckImpl::new);
    private final NamedElementFamily<GenericTriggerImpl> triggers =
            new NamedElementFamily<>(this, ObjectKind.TRIGGER, GenericTriggerImpl::new);
    private final NamedElementFamily<GenericTablePartitionImpl> partitions =
            new NamedElementFamily<>(this, ObjectKind.PARTITION, GenericTablePartitionImpl::new);

    GenericTableImpl(@NotNull ElementFamily<GenericTableImpl> parentFamily, long identity) {
        super(parentFamily, identity);
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.TABLE;
    }

    @Override
    public @NotNull GenericSchemaImpl getParent() {
        // This cast assumes the parent family's owner is a GenericSchemaImpl; a table placed in a
        // family owned by any other type fails here with a ClassCastException.
        return (GenericSchemaImpl)getParentFamily().getOwner();
    }

    @Override
    public @NotNull NamedElementFamily<GenericTableImpl> getParentFamily() {
        // Only the raw NamedElementFamily class is checked at run time; the element type argument
        // is unchecked.
        return (NamedElementFamily<GenericTableImpl>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
        return getParent();
    }

    @Override
    public @NotNull JBIterable<? extends BasicElement> getChildren() {
        // Identity is the flatten function, so each family is itself treated as the sequence of
        // its elements; the raw Function cast bridges the generic types. Children come out in
        // getFamilies order, so a table with one check and two columns yields the check first,
        // then both columns.
        return JBIterable.from(getFamilies()).flatten((Function)Functions.id());
    }

    @Override
    public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
        // A new list is built on each call. Its order (checks, columns, foreign keys, indices,
        // keys, triggers, partitions) differs from field order and fixes the order of getChildren.
        return Arrays.asList(checks, columns, foreignKeys, indices, keys, triggers, partitions);
    }

    @Override
    public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        // Maps exactly the kinds the families were built with; any other kind, including TABLE
        // itself, gets null.
        if (kind == ObjectKind.COLUMN) return columns;
        else if (kind == ObjectKind.INDEX) return indices;
        else if (kind == ObjectKind.KEY) return keys;
        else if (kind == ObjectKind.FOREIGN_KEY) return foreignKeys;
        else if (kind == ObjectKind.CHECK) return checks;
        else if (kind == ObjectKind.TRIGGER) return triggers;
        else if (kind == ObjectKind.PARTITION) return partitions;
        else return null;
    }

    /**
     * The database is taken from the parent schema.
     */
    @Override
    public BasicDatabase getDatabase() {
        BasicElement parent = getParent();
        return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @NotNull PositionedNamedFamily<? extends GenericTableColumn> getColumns() {
        return columns;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericIndex> getIndices() {
        return indices;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericKey> getKeys() {
        return keys;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericCheck> getChecks() {
        return checks;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericTrigger> getTriggers() {
        return triggers;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericTablePartition> getPartitions() {
        return partitions;
    }

    @Override
    public @NotNull String getName() {
        return getNameInternal();
    }

    @Override
    public void setName(@NotNull String name) {
        // The current name comes from getNameInternal rather than the delegate; renaming "orders"
        // to "orders" makes no delegate call.
        if (!getName().equals(name)) {
            getDelegate().setName(name);
        }
    }

    @Override
    public @Nullable String getComment() {
        return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
        // Objects.equals treats two nulls as equal, so null to null is skipped, while null to "x"
        // or "x" to null is forwarded.
        if (!Objects.equals(getComment(), comment)) {
            getDelegate().setComment(comment);
        }
    }

    @Override
    public @Nullable String getExtraDdl() {
        return getDelegate().getExtraDdl();
    }

    @Override
    public void setExtraDdl(@Nullable String extraDdl) {
        // Same compare-then-forward rule as setComment, so null handling matches.
        if (!Objects.equals(getExtraDdl(), extraDdl)) {
            getDelegate().setExtraDdl(extraDdl);
        }
    }

    @Override
    public @Nullable String getPartitionKey() {
        return getDelegate().getPartitionKey();
    }

    @Override
    public void setPartitionKey(@Nullable String partitionKey) {
        if (!Objects.equals(getPartitionKey(), partitionKey)) {
            getDelegate().setPartitionKey(partitionKey);
        }
    }

    @Override
    public @Nullable String getPartitionsDdl() {
        return getDelegate().getPartitionsDdl();
    }

    @Override
    public void setPartitionsDdl(@Nullable String partitionsDdl) {
        if (!Objects.equals(getPartitionsDdl(), partitionsDdl)) {
            getDelegate().setPartitionsDdl(partitionsDdl);
        }
    }

    @Override
    public boolean isTemporary() {
        return getDelegate().isTemporary();
    }

    @Override
    public void setTemporary(boolean temporary) {
        // Boolean setters follow the same pattern: the delegate is only written when the flag
        // actually flips.
        if (isTemporary() != temporary) {
            getDelegate().setTemporary(temporary);
        }
    }

    @Override
    public boolean isSystem() {
        return getDelegate().isSystem();
    }

    @Override
    public void setSystem(boolean system) {
        if (isSystem() != system) {
            getDelegate().setSystem(system);
        }
    }

    @Override
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean quoted) {
        if (isNameQuoted() != quoted) {
            getDelegate().setNameQuoted(quoted);
        }
    }

    @Override
    public boolean isNameSurrogate() {
        return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean surrogate) {
        if (isNameSurrogate() != surrogate) {
            getDelegate().setNameSurrogate(surrogate);
        }
    }

    @Override
    public boolean isOutdated() {
        return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
        // Setting outdated to its current value leaves the delegate untouched, as in the other
        // setters.
        if (isOutdated() != outdated) {
            getDelegate().setOutdated(outdated);
        }
    }
}
