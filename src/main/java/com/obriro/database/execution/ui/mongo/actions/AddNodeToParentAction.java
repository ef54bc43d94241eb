/*
 * Adds a new sibling next to the single selected node in a MongoCollectionTable tree.
 * actionPerformed asks AddNewFieldDialog for a name and type, builds the node through MongoUtils,
 * and runs an AddNodeCommand against the selected node's parent. It passes an insertion index only
 * when that parent is an array. update uses checkNode to show or hide the action and, when shown,
 * labels it by the kind of parent the field will go into.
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

public class AddNodeToParentAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        // The dialog needs the project, so both the project and the table must be present or the
        // action does nothing.
        if (null == collectionTable || project == null) {
            return;
        }
        TreePath aloneSelected = collectionTable.collectAloneSelected();
        if (null == aloneSelected) {
            return;
        }
        AbstractMongoTreeNode selectedNode = (AbstractMongoTreeNode) aloneSelected.getLastPathComponent();
        AbstractMongoTreeNode parent = selectedNode.getParent();
        // The parent is the container that receives the field, while the selected node is the
        // anchor the new entry sits beside.
        AddNewFieldDialog dialog = new AddNewFieldDialog(project, parent, selectedNode, false);
        dialog.show();
        if (dialog.isOK()) {
            String fieldName = dialog.getFieldName();
            MongoFieldValueType valueType = dialog.getFieldType();
            AbstractMongoTreeNode newNode = MongoUtils.createNewNode(parent, fieldName, valueType, collectionTable.getDataSource());
            Integer index = null;
            // Only array parents get a position; for any other parent index stays null and
            // AddNodeCommand receives null.
            if (parent instanceof MongoArrayTreeNode) {
                boolean insertAbove = dialog.insertAbove();
                // Choosing above keeps the selected node's index, otherwise the index one past it
                // is used. Example: a selected item at index 2 gives 2 for above and 3 for below.
                index = parent.getIndex(selectedNode) + (insertAbove ? 0 : 1);
            }
            AddNodeCommand command = new AddNodeCommand(collectionTable.getMyModel(), parent, newNode, index);
            command.run();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        boolean enabled = checkNode(e);
        // Disabled also means hidden, so the menu only lists this action where checkNode accepts
        // the selection.
        e.getPresentation().setEnabledAndVisible(enabled);
        if (enabled) {
            MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
            // This second lookup relies on checkNode having just found a non-null table and
            // selection.
            TreePath aloneSelected = collectionTable.collectAloneSelected();
            AbstractMongoTreeNode selectedNode = (AbstractMongoTreeNode) aloneSelected.getLastPathComponent();
            e.getPresentation().setText(getActionText(selectedNode));
        }
    }

    @NotNull
    private String getActionText(@NotNull AbstractMongoTreeNode selectedNode) {
        AbstractMongoTreeNode parent = selectedNode.getParent();
        if (parent instanceof MongoDocumentTreeNode) {
            return "Add Field to Document";
        } else if (parent instanceof MongoObjectTreeNode && ((MongoObjectTreeNode) parent).getParent() instanceof MongoArrayTreeNode) {
            // For an object that is itself an array element, the label joins the array's name and
            // the object's name with nothing between them.
            return "Add Field to '%s%s'".formatted(((MongoArrayTreeNode) ((MongoObjectTreeNode) parent).getParent()).getName().toString(),
                    ((MongoObjectTreeNode) parent).getName().toString());
        } else if (parent instanceof MongoObjectTreeNode) {
            return "Add Field to '%s'".formatted(((MongoObjectTreeNode) parent).getName().toString());
        } else if (parent instanceof MongoArrayTreeNode) {
            // Array parents are labelled by the chain of container names above the selected item.
            return "Add Array Item to '%s'".formatted(collectOwnerName(selectedNode));
        }
        return "Add Field";
    }

    /**
     * Builds the label by walking up from the parent and prepending each name, stopping at the
     * first MongoObjectTreeNode or at the top of the tree. Example: an item in array tags, nested
     * in array groups below an object node, gives groupstags; the object's own name is not
     * included.
     */
    private String collectOwnerName(AbstractMongoTreeNode selectedNode) {
        AbstractMongoTreeNode parent = selectedNode.getParent();
        StringBuilder nameBuilder = new StringBuilder();
        while (parent != null && !(parent instanceof MongoObjectTreeNode)) {
            nameBuilder.insert(0, parent.getName());
            parent = parent.getParent();
        }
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
        AbstractMongoTreeNode lastPathComponent = (AbstractMongoTreeNode) aloneSelected.getLastPathComponent();
        // A selected expandable node marked deleted disables the action.
        if (lastPathComponent instanceof AbstractMongoTreeNodeExpandable && ((AbstractMongoTreeNodeExpandable) lastPathComponent).isDeleted()) {
            return false;
        }
        // A whole document is never used as the anchor; only nodes below document level qualify.
        if (lastPathComponent instanceof MongoDocumentTreeNode) {
            return false;
        }
        return true;
    }
}
