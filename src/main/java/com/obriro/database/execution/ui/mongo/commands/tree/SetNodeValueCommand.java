/*
 * Undoable change of a field node's value: execute writes the new value through the model's column
 * 1, and unexecute writes back the value captured when the command was built, wrapping any failure
 * in CommandExecutionException.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.model.MongoCollectionTableModel;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class SetNodeValueCommand extends TreeCommand<MongoCollectionTableModel> implements HasNodeCommand {
    @NotNull
    private final MongoFieldTreeNode node;
    private final Object newValue;
    private final Object oldValue;

    public SetNodeValueCommand(@NotNull MongoCollectionTableModel model, @NotNull MongoFieldTreeNode node, Object newValue) {
        super(model);
        this.node = node;
        this.newValue = newValue;
        // Read once at construction, so undo restores the value as it stood then, even if the node
        // changed again before execute ran.
        this.oldValue = node.getValue().getCurrentValue();
    }

    @Override
    public void execute() throws CommandExecutionException {
        try {
            model.setValueAt(newValue, node, 1);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        try {
            model.setValueAt(oldValue, node, 1);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public @NotNull TreeNode getTreeNode() {
        return node;
    }

    @Override
    public boolean isValueChanged() {
        return true;
    }
}
