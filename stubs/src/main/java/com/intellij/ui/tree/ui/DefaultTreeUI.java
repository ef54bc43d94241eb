// Stand-in for com.intellij.ui.tree.ui.DefaultTreeUI: the platform's tree UI, here Swing's basic one.
package com.intellij.ui.tree.ui;

import java.awt.Point;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

public class DefaultTreeUI extends BasicTreeUI {
  /** @return whether the point (tree coordinates) is on the expand/collapse control of a row */
  public boolean isLocationInExpandControl(Point point) {
    TreePath path = getClosestPathForLocation(tree, point.x, point.y);
    return path != null && isLocationInExpandControl(path, point.x, point.y);
  }
}
