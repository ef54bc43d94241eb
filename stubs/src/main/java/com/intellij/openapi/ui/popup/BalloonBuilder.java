// Stand-in for com.intellij.openapi.ui.popup.BalloonBuilder: builds a Balloon around a component (a Swing Popup).
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

public class BalloonBuilder {
  private final JComponent content;
  private Color fill;
  private Color border;

  public BalloonBuilder(JComponent content) {
    this.content = content;
  }

  public BalloonBuilder setFillColor(Color color) {
    fill = color;
    return this;
  }

  public BalloonBuilder setBorderColor(Color color) {
    border = color;
    return this;
  }

  public BalloonBuilder setHideOnClickOutside(boolean hide) {
    return this;
  }

  public BalloonBuilder setHideOnKeyOutside(boolean hide) {
    return this;
  }

  public Balloon createBalloon() {
    if (fill != null) content.setBackground(fill);
    if (border != null) content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(border), content.getBorder()));
    return new Balloon() {
      private Popup popup;

      @Override
      public void show(RelativePoint target, Position position) {
        if (GraphicsEnvironment.isHeadless() || !target.getComponent().isShowing()) return;
        Point p = target.getScreenPoint();
        Dimension size = content.getPreferredSize();
        int x = p.x - size.width / 2;
        int y = position == Position.above ? p.y - size.height : p.y;
        popup = PopupFactory.getSharedInstance().getPopup(target.getComponent(), content, x, y);
        popup.show();
      }

      @Override
      public void hide() {
        if (popup != null) popup.hide();
        popup = null;
      }
    };
  }
}
