/*
 * Reverts the name of the single selected tree node in a Mongo collection table to its original
 * value. actionPerformed applies RenameFieldCommand with getName().getOriginalValue() on the
 * table's model. update shows the action only for a writable table whose selected tree node
 * reports its name as modified.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.RenameFieldCommand;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class SetOriginalTreeNodeName extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null || table.isReadOnly()) {
            return;
        }

        TreePath path = table.collectAloneSelected();
        if(path == null) {
            return;
        }

        Object node = path.getLastPathComponent();
        // Because isModified is checked here as well, an unchanged name never issues a rename
        // command, even when actionPerformed runs without a prior update.
        if(node instanceof AbstractMongoTreeNode abstractNode &&
                abstractNode.getName().isModified())
        {
            new RenameFieldCommand(table.getMyModel(), abstractNode, abstractNode.getName().getOriginalValue()).run();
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
        // A selection that is not a tree node keeps the action hidden.
        if(node instanceof AbstractMongoTreeNode) {
            return ((AbstractMongoTreeNode)node).getName().isModified();
        }

        return false;
    }
}
