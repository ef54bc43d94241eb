/*
 * Result viewer whose tree rows can be expanded or collapsed all at once or for given paths with a
 * limit, and which reports its expanded paths. SELF registers the viewer under a data key so it
 * can be looked up from a data context.
 */
package com.obriro.database.execution.ui;

import com.obriro.database.execution.ui.datagrid.model.CommandExecutorHolder;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public interface ExpandableResultViewer extends CommandExecutorHolder {

    DataKey<ExpandableResultViewer> SELF = DataKey.create("ExpandableResultViewer.SELF");

    void expandAll();

    void collapseAll();

    void expandSelected(
            @NotNull
            final List<@NotNull TreePath> treePaths, int limit);

    void collapseSelected(
            @NotNull
            final List<@NotNull TreePath> treePath, int limit);

    @NotNull
    List<@NotNull TreePath> getExpandedPaths();
}
