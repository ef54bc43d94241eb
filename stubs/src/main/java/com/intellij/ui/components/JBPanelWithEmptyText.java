// Stand-in for com.intellij.ui.components.JBPanelWithEmptyText: a panel (the empty text is not drawn).
package com.intellij.ui.components;

import java.awt.LayoutManager;

public class JBPanelWithEmptyText extends JBPanel<JBPanelWithEmptyText> {
  public JBPanelWithEmptyText() {
  }

  public JBPanelWithEmptyText(LayoutManager layout) {
    super(layout);
  }
}
