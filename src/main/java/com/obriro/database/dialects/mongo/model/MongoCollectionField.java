/*
 * Describes one field of a collection as a table column, with an own name kept beside the column
 * name and a family of nested fields. Flags such as computed, not-null, quoted or surrogate name
 * and outdated, plus the comment and default expression, have fixed defaults whose setters drop
 * the value.
 */
package com.obriro.database.dialects.mongo.model;

import com.obriro.database.model.basic.BasicTableOrViewColumn;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MongoCollectionField extends BasicTableOrViewColumn {

    /**
     * Meta property that exposes ownName under that key and reads and writes it through the getter
     * and setter below, so generic property-driven code can handle it.
     */
    BasicMetaProperty<MongoCollectionField, String> PROPERTY_MONGO_OWN_NAME
            = new BasicMetaProperty<>("ownName", String.class,
            MongoCollectionField::getOwnName, MongoCollectionField::setOwnName);

    @NotNull String getOwnName();

    void setOwnName(@NotNull String ownName);

    /**
     * Child fields of this field, returned as a positioned family in the same way as a
     * collection's columns.
     */
    @NotNull PositionedNamedFamily<? extends MongoCollectionField> getColumns();

    @Override
    default boolean isComputed() {
        return false;
    }

    @Override
    default void setComputed(boolean computed) {
    }

    @Override
    default boolean isNameSurrogate() {
        return false;
    }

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
    default @Nullable String getDefaultExpression() {
        return null;
    }

    @Override
    default void setDefaultExpression(@Nullable String expression) {
    }

    @Override
    default void setOutdated(boolean outdated) {
    }

    @Override
    default void setNotNull(boolean notNull) {
    }

    @Override
    default boolean isNotNull() {
        return false;
    }
}
