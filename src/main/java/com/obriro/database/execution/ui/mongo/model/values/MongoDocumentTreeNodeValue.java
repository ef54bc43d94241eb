/*
 * Holds a BSON Document as a tree-node value, handing the base class MongoUtils::cloneDocument,
 * and renders the cell text from the current document.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoDocumentTreeNodeValue extends MongoTreeNodeValue<Document> {

    public MongoDocumentTreeNodeValue(@NotNull MongoTreeNode parent, @NotNull Document value) {
        super(parent, value, MongoUtils::cloneDocument);
    }

    @Override
    public String toString() {
        if (currentValue == null) {
            return super.toString();
        }
        if (currentValue.isEmpty()) {
            return "{}";
        }
        // An empty document shows {} even when expanded, since that check comes first; otherwise
        // an expanded node's cell is blank and a collapsed one shows the document's toJson output.
        if (expanded) {
            return "";
        }
        return currentValue.toJson();
    }

}
