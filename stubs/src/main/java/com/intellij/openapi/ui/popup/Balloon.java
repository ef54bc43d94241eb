// Stand-in for com.intellij.openapi.ui.popup.Balloon: a popup panel shown next to a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon {
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position position);

  void hide();
}
