// Stand-in for com.intellij.util.ui.JBFont: the label font with the derived styles the plugin uses.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Font;

public class JBFont extends Font {
  private JBFont(Font font) {
    super(font);
  }

  public static JBFont label() {
    Font f = UIManager.getFont("Label.font");
    return new JBFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12));
  }

  public static JBFont small() {
    return label().deriveFont(label().getSize2D() - 2);
  }

  public JBFont asBold() {
    return new JBFont(deriveFont(Font.BOLD));
  }

  @Override
  public JBFont deriveFont(float size) {
    return new JBFont(super.deriveFont(size));
  }
}
