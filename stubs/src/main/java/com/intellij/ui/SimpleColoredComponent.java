// Stand-in for com.intellij.ui.SimpleColoredComponent: a label that text fragments are appended to.
package com.intellij.ui;

import javax.swing.JLabel;

public class SimpleColoredComponent extends JLabel {
  public void append(String fragment) {
    setText(getText() == null ? fragment : getText() + fragment);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    append(fragment);
  }

  public void setIconOnTheRight(boolean onTheRight) {
    setHorizontalTextPosition(onTheRight ? LEADING : TRAILING);
  }

  public void clear() {
    setText(null);
    setIcon(null);
  }
}
