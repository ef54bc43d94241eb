/*
 * Undoable command that expands every node of a result viewer. Undo returns the tree to the
 * expanded paths recorded when the command was built.
 */
package com.obriro.database.execution.ui.mongo.commands.expandable;

import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class ExpandAllCommand extends ExpandableCommand {
    private final List<TreePath> expandBefore;

    public ExpandAllCommand(@NotNull final ExpandableResultViewer model) {
        super(model);
        this.expandBefore = new ArrayList<>(model.getExpandedPaths());
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.expandAll();
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        // Collapsing everything first closes the nodes that expandAll opened; only then are the
        // recorded paths reopened.
        model.collapseAll();
        model.expandSelected(expandBefore, 0);
    }
}
