/*
 * Replaces the selected node of a Mongo collection table with a new node whose name and value type
 * come from AddNewFieldDialog. MongoUtils.createNewNode builds the new node under the old node's
 * parent and flags it as replaced, and ReplaceNodeCommand swaps it in at the old node's index.
 * When both the old and the new node are fields, the old value is carried over if the new type can
 * parse its text. update shows the action only for a writable table whose selected node is neither
 * a document nor a document id, is not deleted, and has its lead selected column at index 1.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.dialects.mongo.types.MongoFieldValueType;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.ReplaceNodeCommand;
import com.obriro.database.execution.ui.mongo.dialogs.AddNewFieldDialog;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentIdTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class ReplaceValueAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null || project == null) {
            return;
        }

        TreePath replaceNodePath = table.collectAloneSelected();
        if(replaceNodePath == null) {
            return;
        }

        // The last path component is cast directly. Its parent serves both as the dialog context
        // and as the container the new node goes into.
        AbstractMongoTreeNode replacePathNode = (AbstractMongoTreeNode)replaceNodePath.getLastPathComponent();
        AbstractMongoTreeNode parentNode = replacePathNode.getParent();
        AddNewFieldDialog addDialog = new AddNewFieldDialog(project, parentNode, replacePathNode, true);
        addDialog.show();
        if(addDialog.isOK()) {
            String newFieldName = addDialog.getFieldName();
            MongoFieldValueType newFieldValueType = addDialog.getFieldType();

            AbstractMongoTreeNode newNode = MongoUtils.createNewNode(parentNode, newFieldName, newFieldValueType, table.getDataSource());
            newNode.setReplaced(true);

            //try to restore old value
            if(replacePathNode instanceof  MongoFieldTreeNode && newNode instanceof MongoFieldTreeNode) {
                // The old value is turned into text with toString and parsed by the new node's
                // value through createValueFromString. Any exception, such as text the new type
                // cannot read, is swallowed, and the node from createNewNode is kept as it was.
                try {
                    Object restoredOldValue = newNode
                            .getValue()
                            .createValueFromString(replacePathNode.getValue().toString());

                    // A fresh MongoFieldTreeNode holds the restored value with the same name and
                    // converter, so the replaced flag must be set again on this new instance.
                    newNode = new MongoFieldTreeNode(newNode.getName().toString(), restoredOldValue, newNode.getValue().getConverter());
                    newNode.setReplaced(true);

                } catch (Exception exception) {
                    //do nothing
                }
            }

            // The index is read before the command runs, while the old node is still a child of
            // parentNode.
            int replaceNodeIndex = parentNode.getIndex(replacePathNode);
            new ReplaceNodeCommand(table.getMyModel(), parentNode, newNode, replacePathNode, replaceNodeIndex).run();
        }

    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(checkNode(e));
    }

    private boolean checkNode(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null || table.isReadOnly()) {
            return false;
        }

        TreePath path = table.collectAloneSelected();
        if(path == null) {
            return false;
        }

        Object node = path.getLastPathComponent();
        if(node instanceof MongoDocumentIdTreeNode) {
            return false;
        }

        if(node instanceof MongoDocumentTreeNode) {
            return false;
        }

        if(node instanceof AbstractMongoTreeNode) {
            boolean leaderInValues = table.getColumnModel().getSelectionModel().getLeadSelectionIndex() == 1;
            return !((AbstractMongoTreeNode)node).isDeleted() && leaderInValues;
        }

        return true;
    }
}
