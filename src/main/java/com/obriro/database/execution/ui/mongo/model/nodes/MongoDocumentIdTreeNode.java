/*
 * Field node for a document's "_id", shown through the given converter, with its value cell made
 * neither editable nor inline-editable.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.dataaccess.DataConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoDocumentIdTreeNode extends MongoFieldTreeNode
{
    public MongoDocumentIdTreeNode(@NotNull Object id, @Nullable DataConverter<?> converter)
    {
        super("_id", id, converter);
        this.value.setEditable(false);
        this.value.setInlineEdit(false);
    }
}
