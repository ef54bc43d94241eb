// Stand-in for com.intellij.ui.LayeredIcon: icons painted on top of each other.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class LayeredIcon implements Icon {
  private final Icon[] layers;

  public LayeredIcon(int layerCount) {
    layers = new Icon[layerCount];
  }

  public LayeredIcon(Icon... icons) {
    layers = icons.clone();
  }

  public void setIcon(Icon icon, int layer) {
    layers[layer] = icon;
  }

  public Icon getIcon(int layer) {
    return layers[layer];
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (Icon icon : layers) if (icon != null) icon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    int w = 0;
    for (Icon icon : layers) if (icon != null) w = Math.max(w, icon.getIconWidth());
    return w;
  }

  @Override
  public int getIconHeight() {
    int h = 0;
    for (Icon icon : layers) if (icon != null) h = Math.max(h, icon.getIconHeight());
    return h;
  }
}
