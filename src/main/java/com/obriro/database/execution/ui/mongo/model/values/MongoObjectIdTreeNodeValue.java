/*
 * Holds a BSON ObjectId that can be edited but not inline, with MongoObjectIdEditDialog as its
 * special editor.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.dialogs.MongoObjectIdEditDialog;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentIdTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoObjectIdTreeNodeValue extends MongoTreeNodeValue<ObjectId> {

    public MongoObjectIdTreeNodeValue(@NotNull MongoTreeNode parent, @NotNull ObjectId value) {
        super(parent, value);
        setInlineEdit(false);
        setEditable(true);
        // The special-editor flag is cleared when the parent is a MongoDocumentIdTreeNode, so the
        // dialog is offered for ObjectId fields but not for a document's id node;
        // getSpecialEditorDialog itself still builds a dialog if called.
        setSpecialEditor(!(parent instanceof MongoDocumentIdTreeNode));
    }

    @Override
    public @Nullable DialogWrapper getSpecialEditorDialog(@NotNull Project project) {
        return new MongoObjectIdEditDialog(project, this);
    }

}
