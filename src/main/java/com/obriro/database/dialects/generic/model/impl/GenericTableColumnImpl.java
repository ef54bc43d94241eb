/*
 * A column element that lives in its table's positioned named family and forwards each property
 * read and write to the object returned by getDelegate(). Getters return the delegate's value
 * directly. Each setter first compares the new value with the current one and calls the delegate
 * only when they differ, so assigning an unchanged value never reaches the delegate. The parent
 * table is the owner of the parent family, and the database and schema are looked up through the
 * table.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericTableColumn;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.PositionedNamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericTableColumnImpl extends AbstractRegularElement<GenericTableColumn> implements GenericTableColumn {

    GenericTableColumnImpl(@NotNull ElementFamily<GenericTableColumnImpl> parentFamily, long elementId) {
        super(parentFamily, elementId);
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
        return ObjectKind.COLUMN;
    }

    @NotNull
    @Override
    public GenericTableImpl getParent() {
        // The owner of the parent family is cast to GenericTableImpl, so a family owned by any
        // other type fails here with a ClassCastException.
        return (GenericTableImpl) getParentFamily().getOwner();
    }

    @NotNull
    @Override
    public PositionedNamedElementFamily<? extends GenericTableColumnImpl> getParentFamily() {
        // Narrows the inherited family to the positioned family that columns are kept in; the cast
        // is unchecked, so a wrong family type only shows up later, when its elements are used.
        return (PositionedNamedElementFamily<? extends GenericTableColumnImpl>) super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
        return getParent();
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicElement> getChildren() {
        // A column is a leaf: it has no children and no families, and familyOf returns null for
        // every kind.
        return JBIterable.empty();
    }

    @NotNull
    @Override
    public List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        return null;
    }

    @Override
    public BasicDatabase getDatabase() {
        // The database comes from the parent table; when there is no parent the result is null
        // rather than an exception.
        BasicElement parent = getParent();
        return parent != null ? parent.getDatabase() : null;
    }

    @Nullable
    @Override
    public GenericSchema getSchema() {
        // The schema is reached through getTable(), and a null table gives a null schema.
        GenericTable table = getTable();
        return table != null ? table.getSchema() : null;
    }

    @NotNull
    @Override
    public String getName() {
        return getNameInternal();
    }

    @Override
    public void setName(@NotNull String value) {
        // The name is @NotNull, so equals can be called on it directly; for example, renaming "id"
        // to "id" leaves the delegate untouched.
        if (!getName().equals(value))
            getDelegate().setName(value);
    }

    @Nullable
    @Override
    public String getComment() {
        return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String value) {
        // Objects.equals treats two nulls as equal, so setting a null comment over a null comment
        // is a no-op.
        if (!Objects.equals(getComment(), value))
            getDelegate().setComment(value);
    }

    @Override
    public short getPosition() {
        return getDelegate().getPosition();
    }

    @Override
    public void setPosition(short value) {
        // Positions are primitive shorts, so != compares values; for example, setting 3 when the
        // position is already 3 does nothing.
        if (getPosition() != value)
            getDelegate().setPosition(value);
    }

    @NotNull
    @Override
    public DasType getDasType() {
        return getDelegate().getDasType();
    }

    @Override
    public void setDasType(@NotNull DasType value) {
        // Whether the type changes is decided by DasType.equals, so an equal but distinct type
        // object is not written.
        if (!getDasType().equals(value))
            getDelegate().setDasType(value);
    }

    @Nullable
    @Override
    public String getDefaultExpression() {
        return getDelegate().getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String value) {
        if (!Objects.equals(getDefaultExpression(), value))
            getDelegate().setDefaultExpression(value);
    }

    @Nullable
    @Override
    public SequenceSpecification getSequenceSpecification() {
        return getDelegate().getSequenceSpecification();
    }

    @Override
    public void setSequenceSpecification(@Nullable SequenceSpecification value) {
        // SequenceSpecification equality decides the write, and null on both sides counts as
        // unchanged.
        if (!Objects.equals(getSequenceSpecification(), value))
            getDelegate().setSequenceSpecification(value);
    }

    @Override
    public boolean isNotNull() {
        return getDelegate().isNotNull();
    }

    @Override
    public void setNotNull(boolean value) {
        if (isNotNull() != value)
            getDelegate().setNotNull(value);
    }

    @Override
    public boolean isComputed() {
        return getDelegate().isComputed();
    }

    @Override
    public void setComputed(boolean value) {
        if (isComputed() != value)
            getDelegate().setComputed(value);
    }

    @Override
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
        if (isNameQuoted() != value)
            getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isNameSurrogate() {
        return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
        if (isNameSurrogate() != value)
            getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isOutdated() {
        return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
        // The same compare-then-write rule applies to every boolean flag, including outdated.
        if (isOutdated() != value)
            getDelegate().setOutdated(value);
    }

}
