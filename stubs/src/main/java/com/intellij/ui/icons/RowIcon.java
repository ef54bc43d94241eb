// Stand-in for com.intellij.ui.icons.RowIcon: icons painted side by side.
package com.intellij.ui.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class RowIcon implements Icon {
  private final Icon[] icons;

  public RowIcon(Icon... icons) {
    this.icons = icons;
  }

  public Icon getIcon(int index) {
    return icons[index];
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon icon : icons) {
      if (icon == null) continue;
      icon.paintIcon(c, g, x, y);
      x += icon.getIconWidth();
    }
  }

  @Override
  public int getIconWidth() {
    int w = 0;
    for (Icon icon : icons) if (icon != null) w += icon.getIconWidth();
    return w;
  }

  @Override
  public int getIconHeight() {
    int h = 0;
    for (Icon icon : icons) if (icon != null) h = Math.max(h, icon.getIconHeight());
    return h;
  }
}
