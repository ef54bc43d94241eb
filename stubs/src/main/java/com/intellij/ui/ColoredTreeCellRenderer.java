// Stand-in for com.intellij.ui.ColoredTreeCellRenderer: a tree renderer that subclasses fill with text fragments.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    clear();
    setText("");
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded,
                                             boolean leaf, int row, boolean hasFocus);
}
