// Stand-in for com.intellij.ui.treeStructure.treetable.TreeTableTree: the tree a TreeTable paints, one row at a time, in its tree column.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.ui.tree.ui.DefaultTreeUI;
import com.intellij.ui.treeStructure.Tree;

import java.awt.Graphics;

import javax.swing.border.Border;
import javax.swing.tree.TreeModel;

public class TreeTableTree extends Tree {
  private final TreeTable treeTable;
  private Border treeTableTreeBorder;
  private int visibleRow;

  public TreeTableTree(TreeModel model, TreeTable treeTable) {
    super(model);
    this.treeTable = treeTable;
  }

  @Override
  public void updateUI() {
    setUI(new DefaultTreeUI());
  }

  public TreeTable getTreeTable() {
    return treeTable;
  }

  /** The border painted around the row being rendered. */
  public void setTreeTableTreeBorder(Border border) {
    treeTableTreeBorder = border;
  }

  public void setVisibleRow(int row) {
    visibleRow = row;
  }

  @Override
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, 0, w, treeTable.getHeight());
  }

  @Override
  public void paint(Graphics g) {
    int y = visibleRow * getRowHeight();
    g.translate(0, -y);
    super.paint(g);
    if (treeTableTreeBorder != null) {
      treeTableTreeBorder.paintBorder(this, g, 0, y, getWidth(), getRowHeight());
    }
    g.translate(0, y);
  }
}
