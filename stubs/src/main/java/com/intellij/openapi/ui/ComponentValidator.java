// Stand-in for com.intellij.openapi.ui.ComponentValidator: shows a validation message as the component's tooltip and a red border.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import java.awt.Color;

public class ComponentValidator {
  private JComponent component;
  private Border border;
  private ValidationInfo info;

  public ComponentValidator(Disposable parent) {
  }

  public ComponentValidator installOn(JComponent component) {
    this.component = component;
    this.border = component.getBorder();
    return this;
  }

  public ValidationInfo getValidationInfo() {
    return info;
  }

  public void updateInfo(ValidationInfo info) {
    this.info = info;
    if (component != null) {
      component.setToolTipText(info == null ? null : info.message);
      component.setBorder(info == null ? border : BorderFactory.createLineBorder(info.warning ? Color.ORANGE : Color.RED));
    }
  }
}
