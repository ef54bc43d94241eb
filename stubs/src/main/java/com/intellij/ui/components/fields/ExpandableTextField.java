// Stand-in for com.intellij.ui.components.fields.ExpandableTextField: a one-line text field (no expand popup).
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import java.util.List;
import java.util.function.Function;

public class ExpandableTextField extends JBTextField {
  public ExpandableTextField() {
  }

  public ExpandableTextField(Function<? super String, ? extends List<String>> parser,
                             Function<? super List<String>, String> joiner) {
  }

  /** Switches between the monospaced and the regular font. */
  public void setMonospaced(boolean monospaced) {
    setFont(new java.awt.Font(monospaced ? java.awt.Font.MONOSPACED : java.awt.Font.DIALOG, java.awt.Font.PLAIN, getFont().getSize()));
  }
}
