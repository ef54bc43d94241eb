// Stand-in for com.intellij.openapi.ui.popup.BalloonBuilder: builds a Balloon around a component (a Swing Popup),
// hidden by a click or a key outside it when asked.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BalloonBuilder {
  private final JComponent content;
  private Color fill;
  private Color border;
  private boolean hideOnClickOutside, hideOnKeyOutside;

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
    hideOnClickOutside = hide;
    return this;
  }

  public BalloonBuilder setHideOnKeyOutside(boolean hide) {
    hideOnKeyOutside = hide;
    return this;
  }

  public Balloon createBalloon() {
    if (fill != null) content.setBackground(fill);
    if (border != null) content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(border), content.getBorder()));
    boolean onClick = hideOnClickOutside, onKey = hideOnKeyOutside;
    return new Balloon() {
      private Popup popup;
      private final AWTEventListener outside = e -> {
        boolean hides = e.getID() == MouseEvent.MOUSE_PRESSED ? onClick : e.getID() == KeyEvent.KEY_PRESSED && onKey;
        if (hides && !(e.getSource() instanceof Component c && SwingUtilities.isDescendingFrom(c, content))) hide();
      };

      @Override
      public void show(RelativePoint target, Position position) {
        if (GraphicsEnvironment.isHeadless() || !target.getComponent().isShowing()) return;
        Point p = target.getScreenPoint();
        Dimension size = content.getPreferredSize();
        int x = p.x - size.width / 2;
        int y = position == Position.above ? p.y - size.height : p.y;
        popup = PopupFactory.getSharedInstance().getPopup(target.getComponent(), content, x, y);
        popup.show();
        Toolkit.getDefaultToolkit().addAWTEventListener(outside, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
      }

      @Override
      public void hide() {
        if (popup != null) popup.hide();
        popup = null;
        Toolkit.getDefaultToolkit().removeAWTEventListener(outside);
      }
    };
  }
}
