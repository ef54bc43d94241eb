/*
 * Adapts the generic table-or-view contract to a MongoDB collection, which the model treats as a
 * table that has fields and indexes but no keys, checks or triggers. Most flag and comment
 * accessors get defaults here: getters return a fixed false or null and setters ignore their
 * argument. Implementations therefore only have to supply the parent, the columns and the indices.
 * Key, foreign-key, check and trigger families are answered with the shared empty family.
 * Introspection errors are recorded through the error-aware contract.
 */
package com.obriro.database.dialects.mongo.model;

import com.obriro.database.model.basic.BasicCheck;
import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicSchemaChildObject;
import com.obriro.database.model.basic.BasicTableOrView;
import com.obriro.database.model.basic.BasicTrigger;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.introspection.IntrospectionErrorAware;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MongoCollection extends BasicSchemaChildObject, BasicTableOrView,
        IntrospectionErrorAware {

    /**
     * A collection reports no schema and no parent family by default, so the owning database is
     * reached only through getParent.
     */
    @Override
    default @Nullable MongoDatabase getSchema() {
        return null;
    }

    @Override
    @Nullable MongoDatabase getParent();

    @Override
    default @Nullable NamedFamily<? extends MongoCollection> getParentFamily() {
        return null;
    }

    /**
     * Narrowed so that the columns are collection fields, kept in a positioned family.
     */
    @Override
    @NotNull PositionedNamedFamily<? extends MongoCollectionField> getColumns();

    @Override
    @NotNull NamedFamily<? extends MongoIndex> getIndices();

    @Override
    default boolean isNameSurrogate() {
        return false;
    }

    /**
     * Setters in this group discard the value, so a later getter still returns the fixed default;
     * code that writes these flags should not expect them to stick.
     */
    @Override
    default void setNameSurrogate(boolean nameSurrogate) {
    }

    @Override
    default boolean isNameQuoted() {
        return false;
    }

    @Override
    default void setNameQuoted(boolean quoted) {
    }

    @Override
    default @Nullable String getComment() {
        return null;
    }

    @Override
    default void setComment(@Nullable String comment) {
    }

    @Override
    default boolean isOutdated() {
        return false;
    }

    @Override
    default void setOutdated(boolean outdated) {
    }

    @Override
    default boolean isSystem() {
        return false;
    }

    @Override
    default void setTemporary(boolean temporary) {

    }

    @Override
    default boolean isTemporary() {
        return false;
    }

    @Override
    default void setSystem(boolean systemCollection) {
    }

    @Override
    default @NotNull NamedFamily<? extends BasicKey> getKeys() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    default @NotNull NamedFamily<? extends BasicForeignKey> getForeignKeys() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    default @NotNull NamedFamily<? extends BasicCheck> getChecks() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    default @NotNull NamedFamily<? extends BasicTrigger> getTriggers() {
        return EmptyFamily.INSTANCE;
    }
}
