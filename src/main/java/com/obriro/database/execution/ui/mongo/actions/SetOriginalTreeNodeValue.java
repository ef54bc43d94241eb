/*
 * Restores the original value of every selected field in a Mongo collection table whose value was
 * modified. actionPerformed gathers one SetNodeValueCommand per qualifying field into a
 * CompoundCommand on the table's model and runs it once. update shows the action when at least one
 * selected field qualifies and the lead selected column is index 1.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.datagrid.comands.CompoundCommand;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.SetNodeValueCommand;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class SetOriginalTreeNodeValue extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null) {
            return;
        }

        List<@NotNull TreePath> nodes = table.collectSelectedPaths();
        // Grouping the per-field commands into one CompoundCommand lets the whole batch run
        // through a single run call.
        CompoundCommand<SetNodeValueCommand> compoundCommand = new CompoundCommand<>(table.getMyModel());
        for (TreePath path : nodes) {
            // A field qualifies only if its value is modified, it is editable, and it is not
            // flagged as added, deleted or replaced. update checks the same six conditions, so the
            // two must change together.
            if(path.getLastPathComponent() instanceof MongoFieldTreeNode fieldNode &&
                    fieldNode.getValue().isModified() &&
                    fieldNode.isEditable() &&
                    !fieldNode.isAdded() &&
                    !fieldNode.isDeleted() &&
                    !fieldNode.isReplaced()
            ) {
                compoundCommand.addCommand(new SetNodeValueCommand(
                        table.getMyModel(),
                        fieldNode,
                        fieldNode.getValue().getOriginalValue())
                );
            }
        }

        // An empty compound is not run, for example when every selected field is unmodified.
        if(!compoundCommand.isEmpty()) {
            compoundCommand.run();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if(table == null) {
            e.getPresentation().setVisible(false);
            return;
        }

        List<@NotNull TreePath> selectedPaths = table.collectSelectedPaths();
        boolean nodeSelected = false;
        for (TreePath path : selectedPaths) {
            if(path.getLastPathComponent() instanceof MongoFieldTreeNode fieldNode &&
                    fieldNode.getValue().isModified() &&
                    fieldNode.isEditable() &&
                    !fieldNode.isAdded() &&
                    !fieldNode.isDeleted() &&
                    !fieldNode.isReplaced()
            ) {
                nodeSelected = true;
                // One qualifying field is enough to show the action, so the loop stops at the
                // first match.
                break;
            }
        }

        boolean leaderInValues = table.getColumnModel().getSelectionModel().getLeadSelectionIndex() == 1;
        e.getPresentation().setVisible(nodeSelected && leaderInValues);

    }
}
