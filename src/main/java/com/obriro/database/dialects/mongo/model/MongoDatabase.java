/*
 * Models a MongoDB database as a schema and introspection unit, whose parent is the root and whose
 * children are collections.
 */
package com.obriro.database.dialects.mongo.model;

import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.introspection.IntrospectionUnit;

import org.jetbrains.annotations.Nullable;

public interface MongoDatabase extends BasicSchema, IntrospectionUnit {

    @Override
    @Nullable MongoRoot getParent();

    @Override
    @Nullable NamedFamily<? extends MongoDatabase> getParentFamily();

    /**
     * Alias for getParent, so it is null whenever the parent is.
     */
    default @Nullable MongoRoot getRoot() {
        return getParent();
    }

    NamedFamily<? extends MongoCollection> getCollections();
}
