package com.obriro.database.execution.ui.mongo;

import com.intellij.ui.treeStructure.treetable.TreeTableTree;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * The selection of a {@link MongoCollectionTable}: a tree selection model whose row selection is the table's
 * selection model, so that selecting rows in the table selects the nodes of the tree and back.
 */
public class MongoCollectionSelectModel extends DefaultTreeSelectionModel {
    private final TreeTableTree tree;
    private boolean updatingListSelectionModel;

    public MongoCollectionSelectModel(@NotNull TreeTableTree tree) {
        this.tree = tree;
        setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
        listSelectionModel.addListSelectionListener(e -> updateSelectedPathsFromSelectedRows());
    }

    @NotNull
    public ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

    /** @return the selected paths, empty when nothing is selected */
    @Override
    public TreePath @NotNull [] getSelectionPaths() {
        TreePath[] paths = super.getSelectionPaths();
        return paths == null ? new TreePath[0] : paths;
    }

    @Override
    public void resetRowSelection() {
        if (!updatingListSelectionModel) {
            updatingListSelectionModel = true;
            try {
                super.resetRowSelection();
            } finally {
                updatingListSelectionModel = false;
            }
        }
    }

    private void updateSelectedPathsFromSelectedRows() {
        if (updatingListSelectionModel) {
            return;
        }
        updatingListSelectionModel = true;
        try {
            clearSelection();
            int min = listSelectionModel.getMinSelectionIndex();
            int max = listSelectionModel.getMaxSelectionIndex();
            for (int row = min; row >= 0 && row <= max; row++) {
                if (listSelectionModel.isSelectedIndex(row)) {
                    TreePath path = tree.getPathForRow(row);
                    if (path != null) {
                        addSelectionPath(path);
                    }
                }
            }
        } finally {
            updatingListSelectionModel = false;
        }
    }
}
