// Stand-in for com.intellij.util.ui.UIUtil: list colours from the Swing look and feel, colour to hex.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public class UIUtil {
  public static Color getListBackground(boolean selected, boolean focused) {
    return UIManager.getColor(selected ? "List.selectionBackground" : "List.background");
  }

  public static Color getListForeground(boolean selected, boolean focused) {
    return UIManager.getColor(selected ? "List.selectionForeground" : "List.foreground");
  }

  public static String colorToHex(Color c) {
    return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
  }
}
