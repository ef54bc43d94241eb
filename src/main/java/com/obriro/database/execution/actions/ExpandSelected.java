/*
 * Expands the selected tree nodes of an expandable result viewer. update scans the selection from
 * the data context and shows the action only if some selected node is a collapsed
 * MongoTreeNodeExpandable. actionPerformed then passes the viewer and the selected paths to
 * ExpandSelectedCommand.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.ResultViewerKeys;
import com.obriro.database.execution.ui.mongo.commands.expandable.ExpandSelectedCommand;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNodeExpandable;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class ExpandSelected extends BackgroundAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ExpandableResultViewer viewer = e.getData(ExpandableResultViewer.SELF);
        List<TreePath> selectedPaths = e.getData(ResultViewerKeys.SELECTED_TREE_NODES);
        // Both the viewer and the selection must come from the context; if either is missing, the
        // action ends silently.
        if (viewer == null ||  selectedPaths == null) {
            return;
        }

        new ExpandSelectedCommand(viewer, selectedPaths, Integer.MAX_VALUE).run();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        List<TreePath> selectedPaths = e.getData(ResultViewerKeys.SELECTED_TREE_NODES);

        // visible when at least one selected node is collapsed
        boolean visible = false;
        if (selectedPaths != null) {
            // Only the last component of each path is tested, and nodes that are not
            // MongoTreeNodeExpandable never make the action visible. The labelled break stops at
            // the first collapsed match: with three selected paths where the first is collapsed,
            // the other two are not examined.
            loop: for (TreePath path : selectedPaths) {
                Object node = path.getLastPathComponent();
                if (node instanceof MongoTreeNodeExpandable exNode && exNode.isCollapsed()) {
                    visible = true;
                    break loop;
                }
            }
        }

        e.getPresentation().setVisible(visible);
    }
}
