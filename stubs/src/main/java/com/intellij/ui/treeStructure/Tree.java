// Stand-in for com.intellij.ui.treeStructure.Tree: a JTree with an empty text; a right click selects the row under the mouse.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class Tree extends JTree {
  private final StatusText emptyText = new StatusText();

  public Tree() {
    this((TreeModel) null);
  }

  public Tree(TreeNode root) {
    super(root);
    emptyText.setOnChange(this::repaint);
  }

  public Tree(TreeModel model) {
    super(model);
    emptyText.setOnChange(this::repaint);
  }

  /** Drag and drop needs a display: ignored when headless (tests). */
  @Override
  public void setDragEnabled(boolean b) {
    if (!java.awt.GraphicsEnvironment.isHeadless()) super.setDragEnabled(b);
  }

  /** A right click on a row that is not selected selects it before its popup shows, as the platform's tree does. */
  @Override
  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isRightMouseButton(e)) {
      TreePath path = getClosestPathForLocation(e.getX(), e.getY());
      Rectangle row = path == null ? null : getPathBounds(path);
      if (row != null && e.getY() >= row.y && e.getY() < row.y + row.height && !isPathSelected(path)) setSelectionPath(path);
    }
    super.processMouseEvent(e);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if ((getModel() == null || getModel().getRoot() == null || getRowCount() == 0) && !emptyText.getText().isEmpty()) {
      int y = 20;
      for (String line : emptyText.getText().split("\n")) {
        g.drawString(line, 10, y);
        y += g.getFontMetrics().getHeight();
      }
    }
  }
}
