/*
 * Undoable command that collapses a given list of tree paths and, on undo, expands the same paths
 * again.
 */
package com.obriro.database.execution.ui.mongo.commands.expandable;

import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class CollapseSelectedCommand extends ExpandableCommand {
    private final List<TreePath> paths;

    public CollapseSelectedCommand(@NotNull final ExpandableResultViewer model,
                                   @NotNull final List<TreePath> paths) {
        super(model);
        this.paths = paths;
    }

    @Override
    public void execute() throws CommandExecutionException {
        // Both directions pass Integer.MAX_VALUE as depth, so undo uses the same depth as the
        // collapse. The path list is kept as passed, not copied.
        model.collapseSelected(paths, Integer.MAX_VALUE);
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.expandSelected(paths, Integer.MAX_VALUE);
    }
}
