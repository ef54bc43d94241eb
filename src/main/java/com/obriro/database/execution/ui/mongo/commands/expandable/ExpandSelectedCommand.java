/*
 * Undoable command that expands a list of tree paths to a given depth and collapses them to the
 * same depth on undo. It also exposes those paths through HasPathCommand.
 */
package com.obriro.database.execution.ui.mongo.commands.expandable;

import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.mongo.commands.tree.HasPathCommand;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class ExpandSelectedCommand extends ExpandableCommand implements HasPathCommand {
    private final List<TreePath> paths;
    /**
     * Passed unchanged to both expandSelected and collapseSelected, so execute and undo act on the
     * same depth.
     */
    private final int depth;

    public ExpandSelectedCommand(@NotNull final ExpandableResultViewer model,
                                 @NotNull final List<TreePath> paths,
                                 final int depth) {
        super(model);
        this.paths = paths;
        this.depth = depth;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.expandSelected(paths, depth);
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.collapseSelected(paths, depth);
    }

    @Override
    public List<TreePath> getTreePaths() {
        return paths;
    }

    @Override
    public boolean isValueChanged() {
        // Both flags are true here, overriding the false defaults of HasChangesCommand.
        return true;
    }

    @Override
    public boolean isNameChanged() {
        return true;
    }
}
