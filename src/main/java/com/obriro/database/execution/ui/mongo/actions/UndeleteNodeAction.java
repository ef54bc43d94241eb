/*
 * Editor action that restores nodes marked deleted among the selected nodes of a Mongo collection
 * table. For each selected node flagged deleted, the flag is cleared on its outermost deleted
 * ancestor, or on the node itself when no ancestor is deleted. All these changes go into one
 * compound command that is run once. update shows the action only when the selection holds a
 * deleted node.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.datagrid.comands.CompoundCommand;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.MarkNodeCommand;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UndeleteNodeAction extends BackgroundAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // With no table in the event context, the action does nothing.
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if (table == null) return;

        List<@NotNull TreePath> selectedPaths = table.collectSelectedPaths();
        CompoundCommand<MarkNodeCommand> compound = new CompoundCommand<>(table.getMyModel());
        for (TreePath selectedPath : selectedPaths) {
            if (selectedPath.getLastPathComponent() instanceof AbstractMongoTreeNode fieldNode) {
                if (fieldNode.isDeleted()) {
                    AbstractMongoTreeNode deletedParent = findDeletedParent(fieldNode);
                    // The top deleted ancestor is the one cleared. For root > a > b > c with a, b
                    // and c deleted and c selected, a is unmarked. A null result falls back to c
                    // itself.
                    compound.addCommand(new MarkNodeCommand(table.getMyModel(), Objects.requireNonNullElse(deletedParent, fieldNode), false));
                }
            }
        }

        // An empty compound is skipped, so nothing runs when no selected node is deleted.
        if (!compound.isEmpty()) {
            compound.run();
        }
    }

    // Returns the outermost deleted ancestor of the node, or null if none is deleted.
    @Nullable
    private AbstractMongoTreeNode findDeletedParent(@NotNull AbstractMongoTreeNode fieldNode) {
        AbstractMongoTreeNode deletedParent = null;
        AbstractMongoTreeNode parent = fieldNode.getParent();
        while (parent != null) {
            // There is no early exit: each higher deleted match overwrites the previous one, so
            // the outermost wins.
            if (parent.isDeleted()) {
                deletedParent = parent;
            }
            parent = parent.getParent();
        }

        return deletedParent;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if (table == null) {
            // Without a table the action is hidden, not just disabled.
            e.getPresentation().setVisible(false);
            return;
        }

        List<@NotNull TreePath> selectedPaths = table.collectSelectedPaths();
        boolean hasDeletedFields = false;

        for (TreePath selectedPath : selectedPaths) {
            if (selectedPath.getLastPathComponent() instanceof AbstractMongoTreeNode fieldNode) {
                if (fieldNode.isDeleted()) {
                    hasDeletedFields = true;
                    break;
                }
            }
        }

        e.getPresentation().setVisible(hasDeletedFields);

    }
}
