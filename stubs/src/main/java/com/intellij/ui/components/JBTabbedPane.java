// Stand-in for com.intellij.ui.components.JBTabbedPane: a plain JTabbedPane.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
  public JBTabbedPane() {
  }

  public JBTabbedPane(int tabPlacement) {
    super(tabPlacement);
  }
}
