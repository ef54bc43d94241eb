// Stand-in for com.intellij.openapi.ui.ComboBox: a plain JComboBox.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  public ComboBox(E[] items) {
    super(items);
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox(int width) {
  }

  public void setSwingPopup(boolean swingPopup) {
  }
}
