// Stand-in for com.intellij.openapi.ui.ValidationInfo: a validation message, optionally bound to a component.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public final class ValidationInfo {
  public final String message;
  public final JComponent component;
  public boolean okEnabled;
  public boolean warning;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) {
    this(message, null);
  }

  public ValidationInfo withOKEnabled() {
    okEnabled = true;
    return this;
  }

  public ValidationInfo asWarning() {
    warning = true;
    return this;
  }

  @Override
  public String toString() {
    return message;
  }
}
