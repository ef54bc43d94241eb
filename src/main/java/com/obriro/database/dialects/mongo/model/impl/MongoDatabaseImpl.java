/*
 * Models one MongoDB database as a model element of kind SCHEMA whose only child family holds its
 * collections. Every property getter reads through the object returned by getDelegate(). Each
 * setter first compares the new value with the current one and writes to that object only when
 * they differ. The parent is the MongoRootImpl that owns the parent family, and the children come
 * from flattening the one collections family.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoDatabase;
import com.obriro.database.dialects.mongo.model.MongoRoot;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicSchema;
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
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoDatabaseImpl extends AbstractRegularElement<MongoDatabase> implements MongoDatabase {

    /**
     * Owned by this element and typed TABLE, this family builds its members with the
     * MongoCollectionImpl constructor; it is the only entry in getFamilies() and the only result
     * familyOf can return.
     */
    private final NamedElementFamily<MongoCollectionImpl> collections =
            new NamedElementFamily<>(this, ObjectKind.TABLE, MongoCollectionImpl::new);

    MongoDatabaseImpl(@NotNull ElementFamily<MongoDatabaseImpl> parentFamily, long elementId) {
        super(parentFamily, elementId);
    }

    @Override
    public @NotNull ObjectKind getKind() {
        return ObjectKind.SCHEMA;
    }

    @Override
    public @NotNull MongoRootImpl getParent() {
        // The cast assumes the parent family's owner is a MongoRootImpl; any other owner throws
        // ClassCastException here.
        return (MongoRootImpl) getParentFamily().getOwner();
    }

    @Override
    public @NotNull NamedElementFamily<MongoDatabaseImpl> getParentFamily() {
        // Unchecked narrowing of the inherited family; it holds only when the constructor received
        // a NamedElementFamily, although its parameter accepts any ElementFamily.
        return (NamedElementFamily<MongoDatabaseImpl>) super.getParentFamily();
    }

    @Override
    public int getIntrospectionVersion() {
        return getDelegate().getIntrospectionVersion();
    }

    @Override
    public void setIntrospectionVersion(int value) {
        // The equality check makes a repeated value a no-op: setIntrospectionVersion(3) when the
        // version is already 3 never reaches the delegate.
        if (getIntrospectionVersion() != value) {
            getDelegate().setIntrospectionVersion(value);
        }
    }

    @Override
    public @Nullable Instant getIntrospectionTimestamp() {
        return getDelegate().getIntrospectionTimestamp();
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Instant value) {
        // Objects.equals accepts null on either side, so setting a null timestamp over a null
        // timestamp writes nothing.
        if (!Objects.equals(getIntrospectionTimestamp(), value)) {
            getDelegate().setIntrospectionTimestamp(value);
        }
    }

    @Override
    public @NotNull BasicElement getDasParent() {
        return getParent();
    }

    @Override
    public @NotNull JBIterable<? extends BasicElement> getChildren() {
        // The raw Function cast lets the identity function flatten each family into its elements;
        // with the single collections family, the children are exactly the collections.
        return JBIterable.from(getFamilies()).flatten((Function) Functions.id());
    }

    @Override
    public @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.singletonList(collections);
    }

    @Override
    public @Nullable ElementFamily<?> familyOf(@NotNull ObjectKind kind) {
        // Only TABLE maps to a family; every other kind, including SCHEMA, yields null.
        return kind == ObjectKind.TABLE ? collections : null;
    }

    @Override
    public @NotNull MongoRoot getDatabase() {
        return getParent();
    }

    @Override
    public @Nullable BasicSchema getSchema() {
        return null;
    }

    @Override
    public NamedFamily<? extends MongoCollection> getCollections() {
        return collections;
    }

    @Override
    public @NotNull String getName() {
        return getNameInternal();
    }

    @Override
    public void setName(@NotNull String value) {
        // getName() is non-null, so equals cannot throw; setting the same name skips the delegate
        // write.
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
        if (!Objects.equals(getComment(), value)) {
            getDelegate().setComment(value);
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
    public @NotNull IntrospectionState getIntrospectionState() {
        return getDelegate().getIntrospectionState();
    }

    @Override
    public void setIntrospectionState(@NotNull IntrospectionState value) {
        // The only setter with a side effect: the notification fires once per real change, after
        // the delegate already holds the new state, so a listener that reads the state sees the
        // new value.
        if (getIntrospectionState() != value) {
            getDelegate().setIntrospectionState(value);
            notifyIntrospectionStateChanged();
        }
    }

    @Override
    public void setIntrospectionError(IntrospectionError value) {
        // Objects.equals covers a null current or new error, so clearing an already-cleared error
        // does nothing.
        if (!Objects.equals(getIntrospectionError(), value)) {
            getDelegate().setIntrospectionError(value);
        }
    }

    @Override
    public IntrospectionError getIntrospectionError() {
        return getDelegate().getIntrospectionError();
    }
}
