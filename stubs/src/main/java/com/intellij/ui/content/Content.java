// Stand-in for com.intellij.ui.content.Content: a tool window tab (component and name).
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final JComponent component;
  private String displayName;
  private String tabName;

  public Content(JComponent component, String displayName) {
    this.component = component;
    this.displayName = displayName;
    this.tabName = displayName;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getTabName() {
    return tabName;
  }

  public void setTabName(String tabName) {
    this.tabName = tabName;
  }
}
