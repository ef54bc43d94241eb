/*
 * Undoable swap of the child at a fixed index under a parent: execute puts newNode at that index
 * through the model, and unexecute puts oldNode back at the same index. Both nodes come from the
 * caller, so undo restores the original tree only if oldNode is the node that was at that index.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class ReplaceNodeCommand extends TreeCommand<MongoCollectionTableModel> implements HasNodeCommand {
    private final AbstractMongoTreeNode parent;
    private final Integer index;
    private final AbstractMongoTreeNode newNode;
    private final AbstractMongoTreeNode oldNode;
    /**
     * Set only by execute and unexecute, so it names whichever node the most recent of the two
     * placed; before either runs it is still null.
     */
    private AbstractMongoTreeNode targetNode;

    public ReplaceNodeCommand(@NotNull MongoCollectionTableModel model, @NotNull AbstractMongoTreeNode parent, @NotNull AbstractMongoTreeNode newNode, @NotNull AbstractMongoTreeNode oldNode, int index) {
        super(model);
        this.parent = parent;
        this.newNode = newNode;
        this.oldNode = oldNode;
        this.index = index;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.replaceNode(parent, newNode, index);
        targetNode = newNode;
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.replaceNode(parent, oldNode, index);
        targetNode = oldNode;
    }

    @Override
    public @NotNull TreeNode getTreeNode() {
        return targetNode;
    }
}
