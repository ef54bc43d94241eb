// Stand-in for com.intellij.ui.SearchTextField: a text field with a clear button that calls onFieldCleared.
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.KeyListener;

public class SearchTextField extends JPanel {
  private final JTextField textField = new JTextField();

  public SearchTextField(boolean historyEnabled) {
    super(new BorderLayout());
    add(textField, BorderLayout.CENTER);
    JButton clear = new JButton("\u00d7");
    clear.setBorder(null);
    clear.setFocusable(false);
    clear.addActionListener(e -> {
      textField.setText("");
      onFieldCleared();
    });
    add(clear, BorderLayout.EAST);
  }

  protected void onFieldCleared() {
  }

  public JTextField getTextEditor() {
    return textField;
  }

  public String getText() {
    return textField.getText();
  }

  public void setText(String text) {
    textField.setText(text);
  }

  public void addKeyboardListener(KeyListener listener) {
    textField.addKeyListener(listener);
  }

  @Override
  public void requestFocus() {
    textField.requestFocus();
  }
}
