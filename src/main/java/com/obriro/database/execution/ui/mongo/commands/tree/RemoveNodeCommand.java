/*
 * Undoable command that removes a node from the Mongo collection table model and reinserts it on
 * undo. It tracks a target node: a neighbour after removal, and the node itself after reinsertion.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class RemoveNodeCommand extends TreeCommand<MongoCollectionTableModel> implements HasNodeCommand {
    private final AbstractMongoTreeNode node;
    private final AbstractMongoTreeNode parent;
    private final int index;
    private AbstractMongoTreeNode targetNode;

    public RemoveNodeCommand(@NotNull MongoCollectionTableModel model,
                          @NotNull AbstractMongoTreeNode node) {
        super(model);
        this.node = node;
        // Parent and index are captured at construction, so undo reinserts the node at the
        // position it had then. The node must already have a parent.
        this.parent = node.getParent();
        this.index = parent.getIndex(node);
    }

    @Override
    public void execute() throws CommandExecutionException {
        AbstractMongoTreeNode removedParent = node.getParent();
        int removedIndex = removedParent.getIndex(node);

        model.removeNode(node);

        // The target follows the same rule as AddNodeCommand's undo. A node removed from index 3
        // makes the child now at 2 the target; one removed from index 0 makes the parent the
        // target.
        if (removedIndex == 0) {
            targetNode = removedParent;
        } else {
            targetNode = removedParent.getChildAt(removedIndex - 1);
        }
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.addNode(parent, node, index);
        targetNode = node;
    }

    @Override
    public @NotNull TreeNode getTreeNode() {
        return targetNode;
    }
}
