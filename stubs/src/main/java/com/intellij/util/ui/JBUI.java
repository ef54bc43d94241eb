// Stand-in for com.intellij.util.ui.JBUI: sizes, insets, empty borders and UIManager integers (no scaling).
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import java.awt.Dimension;
import java.awt.Insets;

public class JBUI {
  static {
    // the row height the platform's look and feel defines (plain Swing has none, and a JTable refuses 0)
    if (UIManager.get("List.rowHeight") == null) UIManager.put("List.rowHeight", 24);
  }

  public static int getInt(String key, int defaultValue) {
    Object value = UIManager.get(key);
    return value instanceof Integer i ? i : defaultValue;
  }

  public static Dimension size(int width, int height) {
    return new Dimension(width, height);
  }

  public static Insets insets(int top, int left, int bottom, int right) {
    return new Insets(top, left, bottom, right);
  }

  public static Insets insets(int all) {
    return new Insets(all, all, all, all);
  }

  public static Insets insetsRight(int right) {
    return new Insets(0, 0, 0, right);
  }

  public static class Borders {
    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border empty(int vertical, int horizontal) {
      return empty(vertical, horizontal, vertical, horizontal);
    }

    public static Border empty(int all) {
      return empty(all, all, all, all);
    }

    public static Border empty() {
      return empty(0);
    }

    public static Border emptyLeft(int left) {
      return empty(0, left, 0, 0);
    }
  }

  public static class CurrentTheme {
    public static class Editor {
      public static final java.awt.Color BORDER_COLOR = com.intellij.ui.JBColor.namedColor("Editor.Toolbar.borderColor", java.awt.Color.LIGHT_GRAY);
    }
  }
}
