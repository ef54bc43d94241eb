// Stand-in for com.intellij.ui.hover.TableHoverListener: the platform's row-hover highlighting, which plain Swing tables do not have.
package com.intellij.ui.hover;

import javax.swing.JComponent;

public class TableHoverListener {
  public static final TableHoverListener DEFAULT = new TableHoverListener();

  public void removeFrom(JComponent component) {
  }
}
