// Stand-in for com.intellij.ui.treeStructure.treetable.TreeTableCellRenderer: renders the tree column with the TreeTableTree.
package com.intellij.ui.treeStructure.treetable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TreeTableCellRenderer implements TableCellRenderer {
  private final TreeTable table;
  private final TreeTableTree tree;

  public TreeTableCellRenderer(TreeTable table, TreeTableTree tree) {
    this.table = table;
    this.tree = tree;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    tree.setVisibleRow(row);
    tree.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    return tree;
  }
}
