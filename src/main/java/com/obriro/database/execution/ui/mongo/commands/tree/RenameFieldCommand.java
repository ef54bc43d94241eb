/*
 * Undoable rename of one tree node: execute writes the new name through the model's column 0, and
 * unexecute writes back the name the node had when the command was built, wrapping any failure in
 * CommandExecutionException.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class RenameFieldCommand extends TreeCommand<MongoCollectionTableModel> implements HasNodeCommand {
    @NotNull
    private final AbstractMongoTreeNode node;
    private final String newName;
    private final String oldName;

    public RenameFieldCommand(@NotNull MongoCollectionTableModel model, @NotNull AbstractMongoTreeNode node, @NotNull String newName) {
        super(model);
        this.node = node;
        this.newName = newName;

        // Captured once, at construction, so undo restores the name as it stood then, whatever the
        // node held when execute ran.
        this.oldName = node.getName().getCurrentValue();
    }

    @Override
    public void execute() throws CommandExecutionException {
        try {
            model.setValueAt(newName, node, 0);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        try {
            model.setValueAt(oldName, node, 0);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public @NotNull TreeNode getTreeNode() {
        return node;
    }

    @Override
    public boolean isNameChanged() {
        return true;
    }
}
