/*
 * Mutable data object for one collection field, built by its META descriptor with the COLUMN kind
 * and four properties: name, type, position and own name. Its only child kind is SELF, so a field
 * can hold fields of the same kind. Each setter calls checkModifiable before assigning, and the
 * getters return the stored values directly.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoCollectionField;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoCollectionFieldData extends AbstractRegularElementData implements MongoCollectionField {

    private static final BasicMetaProperty<? super MongoCollectionField, ?>[] PROPERTIES = new BasicMetaProperty[]{
            PROPERTY_NAME,
            PROPERTY_DAS_TYPE,
            PROPERTY_POSITION,
            PROPERTY_MONGO_OWN_NAME
    };

    /**
     * SELF as the child descriptor lets a field have child fields of its own kind.
     */
    static final BasicMetaObject<MongoCollectionField> META = new BasicMetaObject<>(ObjectKind.COLUMN,
            MongoCollectionField.class,
            MongoCollectionFieldData::new, PROPERTIES,
            new BasicMetaObject<?>[]{BasicMetaObject.SELF});

    @Override
    public @NotNull BasicMetaObject<?> getMetaObject() {
        return META;
    }

    @NotNull
    private String name;
    @NotNull
    private String ownName;
    @NotNull
    private DasType dasType;
    /**
     * Position defaults to zero until setPosition runs; as a short it holds at most 32767.
     */
    private short position;

    /**
     * Private so that instances come only through META. Name and own name start as the no-name
     * placeholder and the type starts as the no-type placeholder, so the non-null getters have a
     * value before any setter runs.
     */
    private MongoCollectionFieldData(@NotNull BasicMetaObject<MongoCollectionField> meta) {
        assert meta == META : "Invalid meta";
        name = ModelConstants.NO_NAME;
        ownName = ModelConstants.NO_NAME;
        dasType = ModelConstants.NO_DAS_TYPE;
    }

    @Override
    public @Nullable MongoCollectionImpl getParent() {
        return null;
    }

    @Override
    public @Nullable PositionedNamedFamily<MongoCollectionField> getParentFamily() {
        return null;
    }

    @Override
    public void setName(@NotNull String name) {
        checkModifiable();
        this.name = name;
    }

    /**
     * Own name is kept apart from name. The two start out as the same placeholder but are set
     * independently, and nothing here keeps them in step.
     */
    @Override
    public void setOwnName(@NotNull String ownName) {
        checkModifiable();
        this.ownName = ownName;
    }

    @Override
    public void setPosition(short position) {
        checkModifiable();
        this.position = position;
    }

    @Override
    public short getPosition() {
        return position;
    }

    @Override
    public @NotNull DasType getDasType() {
        return dasType;
    }

    @Override
    public void setDasType(@NotNull DasType dasType) {
        checkModifiable();
        this.dasType = dasType;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull String getOwnName() {
        return ownName;
    }

    @Override
    public @NotNull PositionedNamedFamily<? extends MongoCollectionField> getColumns() {
        return EmptyFamily.INSTANCE;
    }
}
