// Stand-in for com.intellij.ui.components.JBLabel: a plain JLabel.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(Icon icon) {
    super(icon);
  }

  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public JBLabel(String text, Icon icon, int horizontalAlignment) {
    super(text, icon, horizontalAlignment);
  }
}
