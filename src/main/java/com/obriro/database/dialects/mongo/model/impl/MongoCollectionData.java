/*
 * Mutable data object for one collection, created through the META descriptor. META records the
 * TABLE kind, the constructor and the single name property, and it lists the field and index
 * descriptors as child kinds. Only the name and the introspection error are stored here. Each
 * setter calls checkModifiable before assigning, so the base class can refuse the change. Parent,
 * schema, columns and indices are not held in this class and come back null or empty.
 */
package com.obriro.database.dialects.mongo.model.impl;

import com.obriro.database.dialects.mongo.model.MongoCollection;
import com.obriro.database.dialects.mongo.model.MongoCollectionField;
import com.obriro.database.dialects.mongo.model.MongoDatabase;
import com.obriro.database.dialects.mongo.model.MongoIndex;
import com.obriro.database.model.ModelConstants;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.family.PositionedNamedFamily;
import com.obriro.database.model.impl.AbstractRegularElementData;
import com.obriro.database.model.impl.EmptyFamily;
import com.obriro.database.model.introspection.IntrospectionError;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MongoCollectionData extends AbstractRegularElementData implements MongoCollection {

    /**
     * Properties the meta object handles for this kind; only the name is listed, so the
     * introspection error is not among them.
     */
    private static final BasicMetaProperty<? super MongoCollection, ?>[] PROPERTIES = new BasicMetaProperty[]{
            PROPERTY_NAME
    };

    static final BasicMetaObject<MongoCollection> META = new BasicMetaObject<>(ObjectKind.TABLE, MongoCollection.class,
            MongoCollectionData::new, PROPERTIES,
            new BasicMetaObject<?>[]{
                    MongoCollectionFieldData.META,
                    MongoIndexData.META
            });

    @Override
    public @NotNull BasicMetaObject<?> getMetaObject() {
        return META;
    }

    @NotNull
    private String name;

    @Nullable
    private IntrospectionError introspectionError;

    /**
     * Private so that instances come only from META's factory reference. The assertion, when
     * enabled, rejects any other descriptor, and the name starts as the shared no-name placeholder
     * until setName runs.
     */
    private MongoCollectionData(@NotNull BasicMetaObject<MongoCollection> meta) {
        assert meta == META : "Invalid meta";
        name = ModelConstants.NO_NAME;
    }

    @Override
    public @Nullable MongoDatabaseImpl getParent() {
        return null;
    }

    @Override
    public @Nullable NamedFamily<MongoCollection> getParentFamily() {
        return null;
    }

    @Override
    public @Nullable MongoDatabase getSchema() {
        return null;
    }

    @Override
    public @NotNull PositionedNamedFamily<? extends MongoCollectionField> getColumns() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    public @NotNull NamedFamily<? extends MongoIndex> getIndices() {
        return EmptyFamily.INSTANCE;
    }

    @Override
    public void setName(@NotNull String name) {
        checkModifiable();
        this.name = name;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    /**
     * Stores the error as given; passing null clears a previously stored error.
     */
    @Override
    public void setIntrospectionError(IntrospectionError introspectionError) {
        checkModifiable();
        this.introspectionError = introspectionError;
    }

    @Override
    public @Nullable IntrospectionError getIntrospectionError() {
        return introspectionError;
    }
}
