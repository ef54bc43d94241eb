// Stand-in for com.intellij.ui.JBColor: a Color (the light variant), theme colours from UIManager.
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Color;
import java.util.Map;

public class JBColor extends Color {
  public static final JBColor RED = new JBColor(Color.RED, Color.RED);
  public static final JBColor GREEN = new JBColor(new Color(0, 128, 0), Color.GREEN);
  public static final JBColor YELLOW = new JBColor(Color.YELLOW, Color.YELLOW);
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
  public static final JBColor WHITE = new JBColor(Color.WHITE, Color.BLACK);
  public static final JBColor BLACK = new JBColor(Color.BLACK, Color.WHITE);

  /** A light theme's values for the names the plugin asks for, which the Swing look and feel does not know. */
  private static final Map<String, Color> LIGHT_THEME = Map.of(
      "EditorTabs.background", Color.WHITE,
      "TableHeader.background", new Color(242, 242, 242),
      "Notification.ToolWindow.errorBackground", new Color(255, 220, 220),
      "Editor.ToolTip.successBackground", new Color(220, 245, 220),
      "Component.disabledBorderColor", new Color(205, 205, 205),
      "Notification.ToolWindow.warningBackground", new Color(255, 240, 200),
      "TextField.inactiveForeground", new Color(140, 140, 140));

  public JBColor(Color regular, Color dark) {
    super(regular.getRed(), regular.getGreen(), regular.getBlue(), regular.getAlpha());
  }

  public JBColor(int rgb, int darkRgb) {
    super(rgb);
  }

  public static boolean isBright() {
    return true;
  }

  private static Color ui(String key, Color def) {
    Color c = UIManager.getColor(key);
    return c != null ? c : def;
  }

  public static Color background() {
    return ui("Panel.background", Color.WHITE);
  }

  public static Color foreground() {
    return ui("Label.foreground", Color.BLACK);
  }

  public static Color border() {
    return Color.LIGHT_GRAY;
  }

  public static JBColor namedColor(String name, Color defaultColor) {
    Color c = ui(name, LIGHT_THEME.getOrDefault(name, defaultColor));
    return new JBColor(c, c);
  }

  public static JBColor namedColor(String name) {
    return namedColor(name, Color.GRAY);
  }
}
