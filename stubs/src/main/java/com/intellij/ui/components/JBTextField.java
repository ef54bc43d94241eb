// Stand-in for com.intellij.ui.components.JBTextField: a plain JTextField.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Color;
import java.awt.Graphics;

public class JBTextField extends JTextField {
  private final StatusText emptyText = new StatusText();

  {
    emptyText.setOnChange(this::repaint);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getText().isEmpty() && !emptyText.getText().isEmpty()) {
      g.setColor(Color.GRAY);
      g.drawString(emptyText.getText(), getInsets().left + 2, getHeight() / 2 + g.getFontMetrics().getAscent() / 2 - 1);
    }
  }
  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }

  public JBTextField(int columns) {
    super(columns);
  }

  public JBTextField(String text, int columns) {
    super(text, columns);
  }
}
