// Stand-in for com.intellij.ui.components.JBTextField: a plain JTextField.
package com.intellij.ui.components;

import javax.swing.JTextField;

public class JBTextField extends JTextField {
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
