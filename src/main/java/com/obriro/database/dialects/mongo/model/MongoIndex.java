/*
 * Models an index as a schema object owned by a collection, with no schema of its own.
 */
package com.obriro.database.dialects.mongo.model;

import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.basic.BasicSchemaObject;
import com.obriro.database.model.family.NamedFamily;

import org.jetbrains.annotations.Nullable;

public interface MongoIndex extends BasicIndex, BasicSchemaObject {

    @Override
    @Nullable
    MongoCollection getParent();

    @Override
    @Nullable
    NamedFamily<? extends MongoIndex> getParentFamily();

    @Override
    default @Nullable BasicSchema getSchema() {
        return null;
    }

    /**
     * The table an index belongs to is its parent collection, so both calls give the same value,
     * null included.
     */
    default @Override @Nullable MongoCollection getTable() {
        return getParent();
    }
}
