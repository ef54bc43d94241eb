/*
 * Adds a new child inside the single selected object or array node of a MongoCollectionTable tree.
 * It follows the same path as adding a sibling: AddNewFieldDialog, then node creation through
 * MongoUtils, then AddNodeCommand. Here, though, the selected node itself becomes the parent and
 * no insertion index is given, so placement is left to AddNodeCommand. update shows the action
 * only for an object or array node not marked deleted, and names the action after that node.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.dialects.mongo.types.MongoFieldValueType;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.AddNodeCommand;
import com.obriro.database.execution.ui.mongo.dialogs.AddNewFieldDialog;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoArrayTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoObjectTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class AddNodeToSelfAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        if (null == collectionTable || project == null) {
            return;
        }
        TreePath aloneSelected = collectionTable.collectAloneSelected();
        if (null == aloneSelected) {
            return;
        }
        AbstractMongoTreeNode selectedNode = (AbstractMongoTreeNode) aloneSelected.getLastPathComponent();
        // The selection is its own parent here, which is what makes the new node a child rather
        // than a sibling.
        AbstractMongoTreeNode parent = selectedNode;
        AddNewFieldDialog dialog = new AddNewFieldDialog(project, parent, selectedNode, false);
        dialog.show();
        if (dialog.isOK()) {
            String fieldName = dialog.getFieldName();
            MongoFieldValueType valueType = dialog.getFieldType();
            AbstractMongoTreeNode newNode = MongoUtils.createNewNode(parent, fieldName, valueType, collectionTable.getDataSource());
            // Always null: unlike the sibling action there is no above-or-below choice, even for
            // arrays.
            Integer index = null;
            AddNodeCommand command = new AddNodeCommand(collectionTable.getMyModel(), parent, newNode, index);
            command.run();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        boolean enabled = checkNode(e);
        // Hidden when disabled, so the entry appears only on object and array nodes.
        e.getPresentation().setEnabledAndVisible(enabled);
        if (enabled) {
            MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
            // Relies on checkNode having just returned true, which requires a non-null table and
            // selection.
            TreePath aloneSelected = collectionTable.collectAloneSelected();
            AbstractMongoTreeNode selectedNode = (AbstractMongoTreeNode) aloneSelected.getLastPathComponent();
            e.getPresentation().setText(getActionText(selectedNode));
        }
    }

    @NotNull
    private String getActionText(@NotNull AbstractMongoTreeNode selectedNode) {
        if (selectedNode instanceof MongoDocumentTreeNode) {
            return "Add Field to Document";
        } else if (selectedNode instanceof MongoObjectTreeNode && ((MongoObjectTreeNode) selectedNode).getParent() instanceof MongoArrayTreeNode) {
            return "Add Field to '%s'".formatted(collectOwnerName(selectedNode));
        } else if (selectedNode instanceof MongoObjectTreeNode) {
            return "Add Field to '%s'".formatted(((MongoObjectTreeNode) selectedNode).getName().toString());
        } else if (selectedNode instanceof MongoArrayTreeNode) {
            return "Add Array Item to '%s'".formatted(collectOwnerName(selectedNode));
        }
        return "Add Field";
    }

    /**
     * Walks up from the parent, prepending each name until the first MongoObjectTreeNode or the
     * top of the tree, then appends the selected node's own name. Example: a node named 0 in array
     * tags under an object node gives tags0; the object's name is left out.
     */
    private String collectOwnerName(AbstractMongoTreeNode selectedNode) {
        AbstractMongoTreeNode parent = selectedNode.getParent();
        StringBuilder nameBuilder = new StringBuilder();
        while (parent != null && !(parent instanceof MongoObjectTreeNode)) {
            nameBuilder.insert(0, parent.getName());
            parent = parent.getParent();
        }
        nameBuilder.append(selectedNode.getName());
        return nameBuilder.toString();
    }

    private boolean checkNode(@NotNull AnActionEvent e) {
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        if (null == collectionTable ||
                collectionTable.isReadOnly()
        ) {
            return false;
        }
        TreePath aloneSelected = collectionTable.collectAloneSelected();
        if (null == aloneSelected) {
            return false;
        }
        Object lastPathComponent = aloneSelected.getLastPathComponent();
        // A selected expandable node marked deleted disables the action.
        if (lastPathComponent instanceof AbstractMongoTreeNodeExpandable && ((AbstractMongoTreeNodeExpandable) lastPathComponent).isDeleted()) {
            return false;
        }
        // Only object and array nodes can act as the container; scalar fields and other node types
        // leave the action disabled.
        return lastPathComponent instanceof MongoObjectTreeNode || lastPathComponent instanceof MongoArrayTreeNode;
    }
}
