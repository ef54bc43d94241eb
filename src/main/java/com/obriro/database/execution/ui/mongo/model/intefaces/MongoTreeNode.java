/*
 * Contract for a node in the Mongo document tree, exposing its name and value parts and summary
 * edit flags, and receiving change events as a listener.
 */
package com.obriro.database.execution.ui.mongo.model.intefaces;

import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeName;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;

import org.jetbrains.annotations.NotNull;

public interface MongoTreeNode extends MongoTreeNodeChangeListener {
    @NotNull
    MongoTreeNodeValue<?> getValue();

    @NotNull
    MongoTreeNodeName getName();

    boolean isModified();

    boolean isEditable();

    boolean isAdded();

    boolean isDeleted();
}
