// Stand-in for com.intellij.util.ui.tree.TreeUtil: expanding and selecting in a JTree.
package com.intellij.util.ui.tree;

import java.util.Collection;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public final class TreeUtil {
  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }

  public static void selectPaths(JTree tree, Collection<TreePath> paths) {
    paths.forEach(tree::makeVisible);
    tree.setSelectionPaths(paths.toArray(TreePath[]::new));
    if (!paths.isEmpty()) tree.scrollPathToVisible(paths.iterator().next());
  }
}
