// Stand-in for com.intellij.ui.treeStructure.treetable.ListTreeTableModel: a tree table model whose columns are ColumnInfos.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.util.ui.ColumnInfo;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ListTreeTableModel extends DefaultTreeModel implements TreeTableModel {
  private final ColumnInfo[] columns;

  public ListTreeTableModel(TreeNode root, ColumnInfo[] columns) {
    super(root);
    this.columns = columns;
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columns[column].getColumnClass();
  }

  @Override
  public Object getValueAt(Object node, int column) {
    return columns[column].valueOf(node);
  }

  @Override
  public boolean isCellEditable(Object node, int column) {
    return false;
  }

  @Override
  public void setValueAt(Object value, Object node, int column) {
  }
}
