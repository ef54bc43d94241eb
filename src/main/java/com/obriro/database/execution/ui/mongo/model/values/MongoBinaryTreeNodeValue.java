/*
 * Holds a BSON Binary value for a tree node and sets it editable, not editable inline, and binary,
 * leaving the choice of editor to code that reads these flags.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;

import org.bson.types.Binary;
import org.jetbrains.annotations.NotNull;

public class MongoBinaryTreeNodeValue extends MongoTreeNodeValue<Binary> {

    public MongoBinaryTreeNodeValue(@NotNull MongoTreeNode parent, @NotNull Binary value) {
        super(parent, value);
        setInlineEdit(false);
        setEditable(true);
        setBinary(true);
    }

}
