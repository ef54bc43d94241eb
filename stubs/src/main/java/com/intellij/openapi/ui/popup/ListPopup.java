// Stand-in for com.intellij.openapi.ui.popup.ListPopup: a popup listing choices (here a JPopupMenu).
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JPopupMenu;
import java.awt.Component;

public class ListPopup implements JBPopup {
  private final JPopupMenu menu;

  public ListPopup(JPopupMenu menu) {
    this.menu = menu;
  }

  public JPopupMenu getComponent() {
    return menu;
  }

  @Override
  public void showUnderneathOf(Component component) {
    menu.show(component, 0, component.getHeight());
  }

  @Override
  public void show(RelativePoint point) {
    menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
  }

  @Override
  public void cancel() {
    menu.setVisible(false);
  }
}
