// Stand-in for the IntelliJ Platform's IconUtil.
package com.intellij.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IconUtil {
  private IconUtil() {
  }

  /** @return the icon drawn at {@code scale} times its size */
  public static @NotNull Icon scale(@NotNull Icon icon, @Nullable Component ancestor, float scale) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
          g2.translate(x, y);
          g2.scale(scale, scale);
          icon.paintIcon(c, g2, 0, 0);
        }
        finally {
          g2.dispose();
        }
      }

      @Override
      public int getIconWidth() {
        return Math.round(icon.getIconWidth() * scale);
      }

      @Override
      public int getIconHeight() {
        return Math.round(icon.getIconHeight() * scale);
      }
    };
  }
}
