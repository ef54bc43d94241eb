/*
 * Presents one scheduled event of a schema in the model. Every attribute is read through
 * getDelegate(), and a setter writes to the delegate only when the new value differs from the
 * current one. The event's place in the tree comes from the family it was created in: the owner of
 * that family is taken as the schema, and the parent, schema and database lookups all go through
 * it. The event is a leaf, so its child and family queries return empty results or null.
 */
package com.obriro.database.dialects.generic.model.impl;

import com.obriro.database.dialects.generic.model.GenericEvent;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.impl.AbstractRegularElement;
import com.obriro.database.model.impl.ElementFamily;
import com.obriro.database.model.impl.NamedElementFamily;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Setters compare against their own getter first, so an unchanged value never reaches the
 * delegate; nullable strings are compared with Objects.equals and flags with !=.
 */
public class GenericEventImpl extends AbstractRegularElement<GenericEvent> implements GenericEvent {

    /**
     * Package-private, so only code in this package creates events, passing the family that holds
     * the event and its object id.
     */
    GenericEventImpl(@NotNull ElementFamily<GenericEventImpl> parentFamily, long oid) {
        super(parentFamily, oid);
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
        return ObjectKind.SCHEDULED_EVENT;
    }

    @Nullable
    @Override
    public GenericSchema getParent() {
        // The family owner is cast to GenericSchemaImpl, so an event in a family owned by any
        // other class fails here with ClassCastException; an owner of null passes through as a
        // null parent.
        return (GenericSchemaImpl) getParentFamily().getOwner();
    }

    @NotNull
    @Override
    public NamedElementFamily<GenericEventImpl> getParentFamily() {
        // Narrows the family given to the constructor; a family that is not a NamedElementFamily
        // fails this cast.
        return (NamedElementFamily<GenericEventImpl>) super.getParentFamily();
    }

    @Nullable
    @Override
    public DasObject getDasParent() {
        return getParent();
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicElement> getChildren() {
        return JBIterable.empty();
    }

    @NotNull
    @Override
    public List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public BasicDatabase getDatabase() {
        BasicElement parent = getParent();
        // An event whose family has no owner yields null here instead of throwing.
        return parent != null ? parent.getDatabase() : null;
    }

    @NotNull
    @Override
    public String getName() {
        return getNameInternal();
    }

    @Override
    public void setName(@NotNull String name) {
        // getName() is non-null, so equals can be called on it directly.
        if (!getName().equals(name)) {
            getDelegate().setName(name);
        }
    }

    @Nullable
    @Override
    public String getComment() {
        return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
        if (!Objects.equals(getComment(), comment)) {
            getDelegate().setComment(comment);
        }
    }

    @Nullable
    @Override
    public ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        // An event has no child kinds, so every kind maps to no family.
        return null;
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
    public boolean isValid() {
        return getDelegate().isValid();
    }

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

    @NotNull
    @Override
    public List<String> getErrors() {
        return getDelegate().getErrors();
    }

    @Override
    public void setErrors(@NotNull List<String> errors) {
        // && binds tighter than ||, so the write happens when the new list is non-empty or the
        // stored list is non-empty: stored [] with new [] is skipped, while stored ["x"] with new
        // [] is written and clears it.
        if (errors != null && !errors.isEmpty() || !getErrors().isEmpty()) {
            getDelegate().setErrors(errors);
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
    public boolean isNameQuoted() {
        return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean quoted) {
        if (isNameQuoted() != quoted) {
            getDelegate().setNameQuoted(quoted);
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

    @Nullable
    @Override
    public GenericSchema getSchema() {
        // For an event, the schema and the parent are the same object.
        return getParent();
    }

    @Nullable
    @Override
    public String getEventBody() {
        return getDelegate().getEventBody();
    }

    @Override
    public void setEventBody(@Nullable String eventBody) {
        if (!Objects.equals(getEventBody(), eventBody)) {
            getDelegate().setEventBody(eventBody);
        }
    }

    @Nullable
    @Override
    public String getEventType() {
        return getDelegate().getEventType();
    }

    @Override
    public void setEventType(@Nullable String eventType) {
        if (!Objects.equals(getEventType(), eventType)) {
            getDelegate().setEventType(eventType);
        }
    }

    @Nullable
    @Override
    public String getStatus() {
        return getDelegate().getStatus();
    }

    @Override
    public void setStatus(@Nullable String status) {
        if (!Objects.equals(getStatus(), status)) {
            getDelegate().setStatus(status);
        }
    }

}
