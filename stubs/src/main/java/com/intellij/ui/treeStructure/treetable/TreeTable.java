// Stand-in for com.intellij.ui.treeStructure.treetable.TreeTable: a table whose tree column shows a TreeTableTree, rows = visible tree rows.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.ui.table.JBTable;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class TreeTable extends JBTable {
  private final TreeTableTree tree;
  private final TreeTableModel tableModel;
  private final TreeTableCellRenderer treeRenderer;
  private boolean processCursorKeys = true;

  public TreeTable(TreeTableModel treeTableModel) {
    tableModel = treeTableModel;
    tree = new TreeTableTree(treeTableModel, this);
    treeRenderer = new TreeTableCellRenderer(this, tree);
    treeTableModel.setTree(tree);
    SelectionModel selection = new SelectionModel(tree);
    tree.setSelectionModel(selection);
    setSelectionModel(selection.getListSelectionModel());
    setModel(adapt(treeTableModel));
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    tree.setRowHeight(getRowHeight());
    // clicks in the tree column reach the tree: expand controls, toggling on double click
    MouseAdapter toTree = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        forward(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        forward(e);
      }
    };
    addMouseListener(toTree);
  }

  private void forward(MouseEvent e) {
    int column = columnAtPoint(e.getPoint());
    if (column < 0 || getColumnClass(column) != TreeTableModel.class) return;
    Rectangle cell = getCellRect(0, column, true);
    tree.dispatchEvent(new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX() - cell.x, e.getY(),
                                      e.getClickCount(), e.isPopupTrigger(), e.getButton()));
  }

  protected TreeTableModelAdapter adapt(TreeTableModel treeTableModel) {
    return new TreeTableModelAdapter(treeTableModel, tree, this);
  }

  public TreeTableTree getTree() {
    return tree;
  }

  public TreeTableModel getTableModel() {
    return tableModel;
  }

  /** A hidden root shows handles on the top-level nodes instead. */
  public void setRootVisible(boolean visible) {
    tree.setRootVisible(visible);
    tree.setShowsRootHandles(!visible);
  }

  /** Whether the cursor keys move in the tree (expand/collapse) instead of the table. */
  public void setProcessCursorKeys(boolean processCursorKeys) {
    this.processCursorKeys = processCursorKeys;
  }

  @Override
  public void setRowHeight(int rowHeight) {
    super.setRowHeight(rowHeight);
    if (tree != null) tree.setRowHeight(rowHeight);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    return getColumnClass(column) == TreeTableModel.class ? treeRenderer : super.getCellRenderer(row, column);
  }

  /** Keeps the tree selection and the table's row selection in step. */
  private static final class SelectionModel extends DefaultTreeSelectionModel {
    private final TreeTableTree tree;
    private boolean updating;

    SelectionModel(TreeTableTree tree) {
      this.tree = tree;
      listSelectionModel.addListSelectionListener(e -> updatePathsFromRows());
    }

    ListSelectionModel getListSelectionModel() {
      return listSelectionModel;
    }

    @Override
    public void resetRowSelection() {
      if (updating) return;
      updating = true;
      try {
        super.resetRowSelection();
      }
      finally {
        updating = false;
      }
    }

    private void updatePathsFromRows() {
      if (updating) return;
      updating = true;
      try {
        clearSelection();
        for (int row = listSelectionModel.getMinSelectionIndex(); row >= 0 && row <= listSelectionModel.getMaxSelectionIndex(); row++) {
          TreePath path = listSelectionModel.isSelectedIndex(row) ? tree.getPathForRow(row) : null;
          if (path != null) addSelectionPath(path);
        }
      }
      finally {
        updating = false;
      }
    }
  }
}
