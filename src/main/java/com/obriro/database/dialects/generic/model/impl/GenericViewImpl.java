/*
 * Represents a view as an element in the live model tree: it sits in a family whose owner is cast
 * to a schema, and it owns two child families, one of columns and one of triggers. getParent,
 * getChildren, familyOf and getDatabase all navigate through these families. Each property getter
 * and setter goes through getDelegate(), except getName, which reads getNameInternal(). Setters
 * compare with the current value and call the delegate only when it differs; setErrors tests
 * emptiness instead. Indices, keys, foreign keys and checks are always the shared empty family.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericTrigger;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.dialects.generic.model.GenericViewColumn;
import com.obriro.database.model.basic.BasicCheck;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.impl.PositionedNamedElementFamily;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericViewImpl extends AbstractRegularElement<GenericView> implements GenericView {

    /**
     * Both families are created with this view as owner, so their child elements reach this view
     * through the family owner, the same way getParent reaches the schema one level up.
     */
    private final PositionedNamedElementFamily<GenericViewColumnImpl> columns = new PositionedNamedElementFamily<>(
        this, ObjectKind.COLUMN, GenericViewColumnImpl::new);
    private final NamedElementFamily<GenericTriggerImpl> triggers = new NamedElementFamily<>(
        this, ObjectKind.TRIGGER, GenericTriggerImpl::new);

    /**
     * The parent family and element id are passed straight to AbstractRegularElement, which stores
     * them for getParentFamily() and the delegate lookups.
     */
    GenericViewImpl(@NotNull ElementFamily<GenericViewImpl> parentFamily, long elementId) {
        super(parentFamily, elementId);
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
        return ObjectKind.VIEW;
    }

    /**
     * The cast holds only while this view sits in a family owned by a GenericSchemaImpl; any other
     * owner throws ClassCastException here.
     */
    @NotNull
    @Override
    public GenericSchemaImpl getParent() {
        return (GenericSchemaImpl) getParentFamily().getOwner();
    }

    /**
     * Unchecked narrowing of the inherited family type; it relies on the view having been created
     * inside a NamedElementFamily.
     */
    @NotNull
    @Override
    public NamedElementFamily<GenericViewImpl> getParentFamily() {
        return (NamedElementFamily<GenericViewImpl>) super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
        return getParent();
    }

    /**
     * Each family is already iterable over its elements, so flattening with the identity function
     * yields all columns first and then all triggers, following the order of getFamilies().
     */
    @NotNull
    @Override
    public JBIterable<? extends BasicElement> getChildren() {
        return JBIterable.from(getFamilies())
            .flatten(Functions.id());
    }

    /**
     * Arrays.asList gives a fixed-size list that is built anew on each call; adding a child kind
     * means adding its family here and in familyOf.
     */
    @NotNull
    @Override
    public List<? extends Family<? extends BasicElement>> getFamilies() {
        return Arrays.asList(columns,triggers);
    }

    /**
     * Maps an object kind to its child family, e.g. ObjectKind.COLUMN gives columns; any other
     * kind, including ObjectKind.INDEX, gives null.
     */
    @Nullable
    @Override
    public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        if (kind == ObjectKind.COLUMN) return columns;
        if (kind == ObjectKind.TRIGGER) return triggers;
        return null;
    }

    /**
     * Yields null when there is no parent; otherwise the schema answers the question.
     */
    @Override
    public BasicDatabase getDatabase() {
        BasicElement p = getParent();
        return p != null ? p.getDatabase() : null;
    }

    @NotNull
    @Override
    public PositionedNamedFamily<? extends GenericViewColumn> getColumns() {
        return columns;
    }

    /**
     * Indices, keys, foreign keys and checks are not held for views, so these four getters always
     * return the shared EmptyFamily.INSTANCE.
     */
    @NotNull
    @Override
    public NamedFamily<? extends BasicIndex> getIndices() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<? extends BasicKey> getKeys() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<? extends BasicForeignKey> getForeignKeys() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<? extends BasicCheck> getChecks() {
        return EmptyFamily.INSTANCE;
    }

    @NotNull
    @Override
    public NamedFamily<? extends GenericTrigger> getTriggers() {
        return triggers;
    }

    /**
     * Name reads bypass the delegate and use getNameInternal(), while setName writes through the
     * delegate.
     */
    @NotNull
    @Override
    public String getName() {
        return getNameInternal();
    }

    /**
     * The delegate is called only on a real change: with name "v1", setName("v1") does nothing and
     * setName("v2") reaches the delegate.
     */
    @Override
    public void setName(@NotNull String name) {
        if (!getName().equals(name)) {
            getDelegate().setName(name);
        }
    }

    @Nullable
    @Override
    public String getComment() {
        return getDelegate().getComment();
    }

    /**
     * Objects.equals treats two nulls as equal, so clearing an already null comment makes no
     * delegate call.
     */
    @Override
    public void setComment(@Nullable String comment) {
        if (!Objects.equals(getComment(), comment)) {
            getDelegate().setComment(comment);
        }
    }

    @Nullable
    @Override
    public String getSource() {
        return getDelegate().getSource();
    }

    @Override
    public void setSource(@Nullable String source) {
        if (!Objects.equals(getSource(), source)) {
            getDelegate().setSource(source);
        }
    }

    @NotNull
    @Override
    public List<String> getErrors() {
        return getDelegate().getErrors();
    }

    /**
     * Writes when either the new or the current list is non-empty: current empty and new empty is
     * skipped, current ["e"] and new empty clears it, and new ["e"] is written even if it equals
     * the current list.
     */
    @Override
    public void setErrors(@NotNull List<String> errors) {
        if ((errors != null && !errors.isEmpty()) || !getErrors().isEmpty()) {
            getDelegate().setErrors(errors);
        }
    }

    @Override
    public boolean isValid() {
        return getDelegate().isValid();
    }

    /**
     * The boolean setters from here down share one pattern: read through the getter, and delegate
     * only when the new value differs.
     */
    @Override
    public void setValid(boolean valid) {
        if (isValid() != valid) {
            getDelegate().setValid(valid);
        }
    }

    @Override
    public boolean isObfuscated() {
        return getDelegate().isObfuscated();
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
        if (isObfuscated() != obfuscated) {
            getDelegate().setObfuscated(obfuscated);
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
    public boolean isTemporary() {
        return getDelegate().isTemporary();
    }

    @Override
    public void setTemporary(boolean temporary) {
        if (isTemporary() != temporary) {
            getDelegate().setTemporary(temporary);
        }
    }

    @Override
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
        if (isNameQuoted() != nameQuoted) {
            getDelegate().setNameQuoted(nameQuoted);
        }
    }

    @Override
    public boolean isNameSurrogate() {
        return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
        if (isNameSurrogate() != nameSurrogate) {
            getDelegate().setNameSurrogate(nameSurrogate);
        }
    }

    @Override
    public boolean isOutdated() {
        return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
        if (isOutdated() != outdated) {
            getDelegate().setOutdated(outdated);
        }
    }

    @Override
    public boolean isMaterialized() {
        return getDelegate().isMaterialized();
    }

    @Override
    public void setMaterialized(boolean materialized) {
        if (isMaterialized() != materialized) {
            getDelegate().setMaterialized(materialized);
        }
    }
}
