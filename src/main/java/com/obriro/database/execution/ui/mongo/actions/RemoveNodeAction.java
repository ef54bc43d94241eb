/*
 * Deletes the single selected node of a Mongo collection table, whether it is a document, object,
 * array or field. A node that is itself added, or sits inside an added document, is removed from
 * the model; any other node is marked with MarkNodeCommand instead. update shows and enables the
 * action only for a writable table whose selected node is a tree node, is not a document id node
 * and is not already deleted.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.MarkNodeCommand;
import com.obriro.database.execution.ui.mongo.commands.tree.RemoveNodeCommand;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentIdTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class RemoveNodeAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null) {
            return;
        }

        TreePath path = table.collectAloneSelected();
        if(path == null) {
            return;
        }

        Object node = path.getLastPathComponent();
        if(node instanceof AbstractMongoTreeNode nodeAbstract) {
            // Example: a field inside an object inside a document flagged as added is not added
            // itself, but parentDocumentIsAdded finds the document two levels up, so the field is
            // removed outright.
            if(nodeAbstract.isAdded() || parentDocumentIsAdded(nodeAbstract)) {
                new RemoveNodeCommand(table.getMyModel(), nodeAbstract).run();
            } else {
                // Document id nodes are never marked, so when no added node is involved the action
                // does nothing for them.
                if(!(nodeAbstract instanceof MongoDocumentIdTreeNode)) {
                    new MarkNodeCommand(table.getMyModel(), nodeAbstract, true).run();
                }
            }
        }
    }

    /**
     * Walks parent links up to the root and returns true at the first MongoDocumentTreeNode
     * flagged as added; a node with no parent yields false.
     */
    private boolean parentDocumentIsAdded(@NotNull AbstractMongoTreeNode fieldNode) {
        AbstractMongoTreeNode parent = fieldNode.getParent();
        while(parent !=  null) {
            if(parent instanceof MongoDocumentTreeNode && ((MongoDocumentTreeNode) parent).isAdded()) {
                return true;
            }
            parent = parent.getParent();
        }

        return false;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabledAndVisible(checkNode(e));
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

        if(!(node instanceof AbstractMongoTreeNode)) {
            return false;
        }

        return !((AbstractMongoTreeNode)node).isDeleted();
    }
}
