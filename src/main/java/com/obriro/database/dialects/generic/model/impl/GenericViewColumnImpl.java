/*
 * Represents a view column as an element in the model tree, identified by the family it belongs to
 * and an element id. Apart from the name, which getName reads through getNameInternal, its values
 * are read from and written to the object returned by getDelegate. Parent, database and schema are
 * reached by walking up: the owner of the parent family is cast to GenericViewImpl, and the
 * database and schema come from there. The column is a leaf, so it reports no children and no
 * families. Each setter reads the current value first and calls the delegate only when the new
 * value differs.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.dialects.generic.model.GenericViewColumn;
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

final class GenericViewColumnImpl extends AbstractRegularElement<GenericViewColumn>
        implements GenericViewColumn {
    /**
     * parentFamily must be a PositionedNamedElementFamily owned by a GenericViewImpl, because
     * getParentFamily and getParent cast to those types and throw ClassCastException otherwise.
     */
    GenericViewColumnImpl(@NotNull ElementFamily<GenericViewColumnImpl> parentFamily,
                             long elementId) {
        super(parentFamily, elementId);
    }


    @Override
    @NotNull
    public ObjectKind getKind() {
        return ObjectKind.COLUMN;
    }

    @Override
    @NotNull
    public GenericViewImpl getParent() {
        return (GenericViewImpl) this.getParentFamily().getOwner();
    }

    @Override
    @NotNull
    public PositionedNamedElementFamily<GenericViewColumnImpl> getParentFamily() {
        return (PositionedNamedElementFamily) super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
        // The DAS parent is the owning view itself.
        return this.getParent();
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicElement> getChildren() {
        // A column is a leaf: children and families are empty, and familyOf returns null for every
        // kind.
        return JBIterable.empty();
    }

    @Override
    @NotNull
    public List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        return null;
    }

    @Override
    public BasicDatabase getDatabase() {
        // Asks the owning view for its database and returns null when there is no parent.
        BasicElement parent = this.getParent();
        return parent != null ? parent.getDatabase() : null;
    }

    @Override
    @Nullable
    public GenericSchema getSchema() {
        // Goes through getView rather than getParent, and returns null when getView gives null.
        GenericView view = this.getView();
        return view != null ? view.getSchema() : null;
    }


    @Override
    @NotNull
    public String getName() {
        // The name comes from getNameInternal, not from the delegate, while setName writes it
        // through the delegate.
        return this.getNameInternal();
    }

    @Override
    public void setName(@NotNull String name) {
        // Example: with the current name "a", setName("a") returns without touching the delegate,
        // and setName("b") passes "b" on. The comparison calls equals on the current name, which
        // is declared not null.
        if (!this.getName().equals(name)) {
            this.getDelegate().setName(name);
        }

    }

    @Override
    @Nullable
    public String getComment() {
        return this.getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
        // Objects.equals handles nulls: replacing a null comment with null does nothing, while
        // null against "x" counts as a change.
        if (!Objects.equals(this.getComment(), comment)) {
            this.getDelegate().setComment(comment);
        }
    }

    @Override
    public short getPosition() {
        return this.getDelegate().getPosition();
    }

    @Override
    public void setPosition(short position) {
        // Positions are compared as short values, so setting 3 over a current 3 is skipped.
        if (this.getPosition() != position) {
            this.getDelegate().setPosition(position);
        }
    }

    @Override
    @NotNull
    public DasType getDasType() {
        return this.getDelegate().getDasType();
    }

    @Override
    public void setDasType(@NotNull DasType dasType) {
        // Uses DasType.equals, so a type that is equal to the current one but not the same object
        // is not written.
        if (!this.getDasType().equals(dasType)) {
            this.getDelegate().setDasType(dasType);
        }
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
        return this.getDelegate().getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
        if (!Objects.equals(this.getDefaultExpression(), defaultExpression)) {
            this.getDelegate().setDefaultExpression(defaultExpression);
        }
    }

    @Override
    public boolean isNotNull() {
        return this.getDelegate().isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
        // The boolean setters below use the same guard: with notNull already true,
        // setNotNull(true) makes no delegate call.
        if (this.isNotNull() != notNull) {
            this.getDelegate().setNotNull(notNull);
        }
    }

    @Override
    public boolean isComputed() {
        return this.getDelegate().isComputed();
    }

    @Override
    public void setComputed(boolean computed) {
        if (this.isComputed() != computed) {
            this.getDelegate().setComputed(computed);
        }
    }

    @Override
    public boolean isNameQuoted() {
        return this.getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
        if (this.isNameQuoted() != nameQuoted) {
            this.getDelegate().setNameQuoted(nameQuoted);
        }
    }

    @Override
    public boolean isNameSurrogate() {
        return this.getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
        if (this.isNameSurrogate() != nameSurrogate) {
            this.getDelegate().setNameSurrogate(nameSurrogate);
        }
    }

    @Override
    public boolean isOutdated() {
        return this.getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
        // setOutdated(false) on a column that is not outdated leaves the delegate untouched.
        if (this.isOutdated() != outdated) {
            this.getDelegate().setOutdated(outdated);
        }
    }
}
