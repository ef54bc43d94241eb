/*
 * Undoable command that inserts a node under a parent in the Mongo collection table model and
 * removes it again on undo. After each direction it records a target node, exposed through
 * getTreeNode: the added node after execute, or a neighbour of the removed node after undo.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddNodeCommand extends TreeCommand<MongoCollectionTableModel> implements HasNodeCommand {
    private final AbstractMongoTreeNode parent;
    private final AbstractMongoTreeNode node;
    /**
     * Nullable insertion position, passed straight to addNode; the three-argument constructor sets
     * it to null.
     */
    private final Integer index;
    private AbstractMongoTreeNode targetNode;

    public AddNodeCommand(@NotNull MongoCollectionTableModel model,
                          @NotNull AbstractMongoTreeNode parent,
                          @NotNull AbstractMongoTreeNode node) {
        this(model, parent, node, null);
    }

    public AddNodeCommand(@NotNull MongoCollectionTableModel model,
                          @NotNull AbstractMongoTreeNode parent,
                          @NotNull AbstractMongoTreeNode node,
                          @Nullable Integer index) {
        super(model);
        this.parent = parent;
        this.node = node;
        this.index = index;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.addNode(parent, node, index);
        targetNode = node;
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        // Parent and index are read before removeNode, while the node still sits in the tree.
        AbstractMongoTreeNode removedParent = node.getParent();
        int removedIndex = removedParent.getIndex(node);

        model.removeNode(node);

        // After undo the target is the previous sibling, or the parent if the node was first. A
        // node removed from index 2 gives the child now at 1; one removed from index 0 gives the
        // parent.
        if (removedIndex == 0) {
            targetNode = removedParent;
        } else {
            targetNode = removedParent.getChildAt(removedIndex - 1);
        }
    }

    @Override
    public @NotNull TreeNode getTreeNode() {
        return targetNode;
    }

}
