/*
 * Ties the model to a MongoDB root, which must not be null.
 */
package com.obriro.database.dialects.mongo.model;

import com.obriro.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

public interface MongoModel extends BasicModel {

    @Override
    @NotNull
    MongoRoot getRoot();
}
