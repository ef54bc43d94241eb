// Stand-in for the elements plugin's ExplorerTab: the content of the "Explorer" tool window (a left/right split).
package com.obriro.elements.view.explorer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ExplorerTab extends JPanel {
  private final JComponent firstComponent;

  public ExplorerTab(JComponent firstComponent) {
    super(new BorderLayout());
    this.firstComponent = firstComponent;
    add(firstComponent, BorderLayout.CENTER);
  }

  public JComponent getFirstComponent() {
    return firstComponent;
  }
}
