/*
 * Represents a schema as a node in the element tree, owning five named families of child elements:
 * sequences, tables, views, routines and events. Each family is built with this schema as owner,
 * its ObjectKind and a constructor reference for new children. familyOf chooses among the families
 * by kind, and getChildren chains them into one iterable. Property reads go through getDelegate(),
 * except the name, which comes from getNameInternal(). Each setter first compares the new value
 * with the current one and calls the delegate only when they differ; a change of introspection
 * state also fires a notification.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericEvent;
import com.obriro.database.dialects.generic.model.GenericRoutine;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericSequence;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.dialects.generic.model.GenericView;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.introspection.IntrospectionState;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.Function;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericSchemaImpl extends AbstractRegularElement<GenericSchema> implements GenericSchema {
    /**
     * Each family gets this schema as owner, the kind of element it holds and the constructor it
     * uses to create child elements of that kind.
     */
    private final NamedElementFamily<GenericSequenceImpl> sequences
        = new NamedElementFamily<>(this, ObjectKind.SEQUENCE, GenericSequenceImpl::new);
    private final NamedElementFamily<GenericTableImpl> tables
            = new NamedElementFamily<>(this, ObjectKind.TABLE, GenericTableImpl::new);

    private final NamedElementFamily<GenericViewImpl> views
        = new NamedElementFamily<>(this, ObjectKind.VIEW, GenericViewImpl::new);

    private final NamedElementFamily<GenericRoutineImpl> routines
        = new NamedElementFamily<>(this, ObjectKind.ROUTINE, GenericRoutineImpl::new);
    private final NamedElementFamily<GenericEventImpl> events
            = new NamedElementFamily<>(this, ObjectKind.SCHEDULED_EVENT, GenericEventImpl::new);

    /**
     * The parent family and element id go straight to the base class; the child families are set
     * up by the field initializers above.
     */
    GenericSchemaImpl(@NotNull ElementFamily<GenericSchemaImpl> parentFamily, long elementId) {
        super(parentFamily, elementId);
    }


    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.SCHEMA;
    }

    @Override
    public @NotNull GenericDatabaseImpl getParent() {
        // The parent is the owner of the family that holds this schema; the cast throws
        // ClassCastException if that owner is not a GenericDatabaseImpl.
        return (GenericDatabaseImpl) getParentFamily().getOwner();
    }

    @Override
    public @NotNull NamedElementFamily<GenericSchemaImpl> getParentFamily() {
        // Narrows the base class's family type with an unchecked cast, so it relies on schemas
        // only being placed in NamedElementFamily instances.
        return (NamedElementFamily<GenericSchemaImpl>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
        return getParent();
    }

    @Override
    public @NotNull JBIterable<? extends BasicElement> getChildren() {
        // Identity applied to each family returns that family, and flatten then chains their
        // elements, so children come in getFamilies order: tables, views, routines, sequences,
        // events; the raw Function cast gets round the generic bounds.
        return JBIterable.from(getFamilies()).flatten((Function) Functions.id());
    }


    @Override
    public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
        // A new fixed-size list on each call; its order sets the order of getChildren, which
        // differs from the child order in the data class's META.
        return Arrays.asList(tables, views, routines, sequences, events);
    }

    @Override
    public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        // Only the five child kinds map to a family; for any other kind, such as ObjectKind.SCHEMA
        // itself, null is returned.
        if (kind == ObjectKind.ROUTINE) {
            return routines;
        } else if (kind == ObjectKind.SEQUENCE ){
            return sequences;
        } else if (kind == ObjectKind.TABLE ){
            return tables;
        } else if (kind == ObjectKind.VIEW ){
            return views;
        } else if (kind == ObjectKind.SCHEDULED_EVENT) {
            return events;
        } else {
            return null;
        }
    }

    @Override
    public @Nullable GenericSchema getSchema() {
        return this;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericSequence> getSequences() {
        return sequences;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericTable> getTables() {
        return tables;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericRoutine> getRoutines() {
        return routines;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericView> getViews() {
        return views;
    }

    @Override
    public @NotNull NamedFamily<? extends GenericEvent> getEvents() {
        return events;
    }

    @Override
    public @NotNull String getName() {
        // Unlike the other properties, the name is read through getNameInternal() rather than
        // getDelegate().
        return getNameInternal();
    }

    @Override
    public void setName(@NotNull String value) {
        // The comparison avoids a delegate write when the name is unchanged; value is @NotNull, so
        // calling equals on the current name is enough.
        if (!getName().equals(value)) {
            getDelegate().setName(value);
        }
    }

    @Override
    public @Nullable String getComment() {
        return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String value) {
        // Objects.equals treats two nulls as equal, so clearing a comment that is already null
        // writes nothing.
        if (!Objects.equals(getComment(), value)) {
            getDelegate().setComment(value);
        }
    }

    @Override
    public @NotNull IntrospectionState getIntrospectionState() {
        return getDelegate().getIntrospectionState();
    }

    @Override
    public void setIntrospectionState(@NotNull IntrospectionState value) {
        // States are compared by reference; the notification is sent only after the delegate holds
        // the new state, so anything it calls reads the updated value.
        if (getIntrospectionState() != value) {
            getDelegate().setIntrospectionState(value);
            notifyIntrospectionStateChanged();
        }
    }

    @Override
    public @Nullable Instant getIntrospectionTimestamp() {
        return getDelegate().getIntrospectionTimestamp();
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Instant value) {
        // Nullable timestamps are compared with Objects.equals, so setting null again or an equal
        // Instant is skipped.
        if (!Objects.equals(getIntrospectionTimestamp(), value)) {
            getDelegate().setIntrospectionTimestamp(value);
        }
    }

    @Override
    public int getIntrospectionVersion() {
        return getDelegate().getIntrospectionVersion();
    }

    @Override
    public void setIntrospectionVersion(int value) {
        // Primitive comparison; for example, setting version 3 when it is already 3 does not reach
        // the delegate.
        if (getIntrospectionVersion() != value) {
            getDelegate().setIntrospectionVersion(value);
        }
    }

    @Override
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
        if (isNameQuoted() != value) {
            getDelegate().setNameQuoted(value);
        }
    }

    @Override
    public boolean isNameSurrogate() {
        return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
        if (isNameSurrogate() != value) {
            getDelegate().setNameSurrogate(value);
        }
    }

    @Override
    public boolean isOutdated() {
        return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
        if (isOutdated() != value) {
            getDelegate().setOutdated(value);
        }
    }

    @Override
    public void setIntrospectionError(IntrospectionError value) {
        // The error is compared with Objects.equals, so the result depends on how
        // IntrospectionError defines equality; null clears a stored error.
        if (!Objects.equals(getIntrospectionError(), value)) {
            getDelegate().setIntrospectionError(value);
        }
    }

    @Override
    public @Nullable IntrospectionError getIntrospectionError() {
        return getDelegate().getIntrospectionError();
    }
}
