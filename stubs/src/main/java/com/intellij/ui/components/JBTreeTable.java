// Stand-in for com.intellij.ui.components.JBTreeTable: a tree (the model's first column) beside a table showing the
// model's other columns for the tree's visible rows.
package com.intellij.ui.components;

import com.intellij.ui.treeStructure.Tree;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;

import javax.swing.*;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;

public class JBTreeTable extends JPanel {
  private final Tree tree;
  private final JTable table;
  private final JSplitPane split;

  public JBTreeTable(TreeTableModel model) {
    super(new BorderLayout());
    tree = new Tree(model);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    AbstractTableModel rows = new AbstractTableModel() {
      public int getRowCount() {
        return tree.getRowCount();
      }

      public int getColumnCount() {
        return model.getColumnCount() - 1;
      }

      public String getColumnName(int column) {
        return model.getColumnName(column + 1);
      }

      public Object getValueAt(int row, int column) {
        return model.getValueAt(tree.getPathForRow(row).getLastPathComponent(), column + 1);
      }
    };
    table = new JTable(rows);
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent e) {
        rows.fireTableDataChanged();
      }

      public void treeCollapsed(TreeExpansionEvent e) {
        rows.fireTableDataChanged();
      }
    });
    table.setRowHeight(tree.getRowHeight() > 0 ? tree.getRowHeight() : 18);
    tree.setRowHeight(table.getRowHeight());
    split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table));
    add(split, BorderLayout.CENTER);
  }

  public Tree getTree() {
    return tree;
  }

  public JTable getTable() {
    return table;
  }

  public void setColumnProportion(float proportion) {
    split.setResizeWeight(proportion);
  }
}
