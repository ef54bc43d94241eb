/*
 * Undoable command that sets or clears the deleted mark on one node of the Mongo collection table
 * model and reports that node as its target.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class MarkNodeCommand extends TreeCommand<MongoCollectionTableModel> implements HasNodeCommand {

    @NotNull
    private final AbstractMongoTreeNode node;
    private final boolean deleted;

    public MarkNodeCommand(@NotNull MongoCollectionTableModel model,
                           @NotNull AbstractMongoTreeNode node,
                           boolean deleted) {
        super(model);
        this.node = node;
        this.deleted = deleted;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.markDeleted(node, deleted);
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        // Undo writes the opposite flag instead of a saved prior state. It restores the node only
        // if the node held !deleted before execute.
        model.markDeleted(node, !deleted);
    }

    @Override
    public @NotNull TreeNode getTreeNode() {
        return node;
    }

    @Override
    public boolean isValueChanged() {
        // Only the value flag is raised; isNameChanged keeps its false default.
        return true;
    }
}
