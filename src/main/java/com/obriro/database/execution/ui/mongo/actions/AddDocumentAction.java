/*
 * Adds a new document to the collection tree shown in a MongoCollectionTable. actionPerformed
 * picks a template document, wraps the result in a document node and runs an AddNodeCommand that
 * places the node under the tree root. update greys the action out when there is no table, no
 * root, or the table is read-only.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.AddNodeCommand;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoRootTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.tree.TreePath;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;

public class AddDocumentAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        if (collectionTable == null) return;

        MongoRootTreeNode rootNode = collectionTable.getMyModel().getRoot();
        // This fallback is kept only when nothing is singly selected and the root has no children:
        // a document holding just a freshly generated _id.
        Document document = new Document("_id", new ObjectId());
        TreePath aloneSelected = collectionTable.collectAloneSelected();
        if (null != aloneSelected) {
            Object lastPathComponent = aloneSelected.getLastPathComponent();
            // The selection may be any node inside a document, so the enclosing document is looked
            // up and its current value is used as the template.
            MongoDocumentTreeNode parentNode = MongoUtils.findParentDocument((AbstractMongoTreeNode) lastPathComponent);
            Document documentValue = parentNode.getValue().getCurrentValue();
            document = MongoUtils.createEmptyDocumentByOther(documentValue);
        } else if (rootNode.getChildCount() != 0) {
            // With no selection, the first document in the tree serves as the template.
            MongoDocumentTreeNode child = rootNode.getChildAt(0);
            Document documentValue = child.getValue().getCurrentValue();
            document = MongoUtils.createEmptyDocumentByOther(documentValue);
        }

        MongoDocumentTreeNode newNode = MongoUtils.createDocumentNode(document, true, collectionTable.getDataSource());
        // The new node is always attached to the root, whatever was selected; the selection only
        // chooses the template.
        AddNodeCommand command = new AddNodeCommand(collectionTable.getMyModel(), rootNode, newNode);
        command.run();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        boolean enabled = null != collectionTable;
        // A missing root or a read-only table disables the action but leaves it visible.
        if (enabled && collectionTable.getMyModel().getRoot() == null) {
            enabled = false;
        }
        if (enabled && collectionTable.isReadOnly()) {
            enabled = false;
        }
        e.getPresentation().setEnabled(enabled);
    }
}
