/*
 * Stands for a BSON null: it passes null to the base as its value, turns off editing and inline
 * editing, and always renders as <null>.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;

public class MongoNullTreeNodeValue extends MongoTreeNodeValue<Void> {

    public MongoNullTreeNodeValue(MongoTreeNode parent) {
        super(parent, null);
        setEditable(false);
        setInlineEdit(false);
    }

    @Override
    public String toString() {
        return "<null>";
    }
}
