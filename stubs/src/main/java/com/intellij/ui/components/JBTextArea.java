// Stand-in for com.intellij.ui.components.JBTextArea: a plain JTextArea.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
  public JBTextArea() {
  }

  public JBTextArea(String text) {
    super(text);
  }

  public JBTextArea(int rows, int columns) {
    super(rows, columns);
  }

  public JBTextArea(String text, int rows, int columns) {
    super(text, rows, columns);
  }
}
