// Stand-in for com.intellij.openapi.ui.popup.JBPopup: a popup shown under a component or at a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;

public interface JBPopup {
  void showUnderneathOf(Component component);

  void show(RelativePoint point);

  void cancel();

  default void showInFocusCenter() {
  }
}
