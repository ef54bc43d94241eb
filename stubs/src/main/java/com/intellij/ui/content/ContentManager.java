// Stand-in for com.intellij.ui.content.ContentManager: the tabs of a tool window, shown in a JTabbedPane (one content: the component alone).
package com.intellij.ui.content;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class ContentManager {
  private final List<Content> contents = new ArrayList<>();
  private final JPanel component = new JPanel(new BorderLayout());

  public void addContent(Content content) {
    contents.add(content);
    refresh();
  }

  public boolean removeContent(Content content, boolean dispose) {
    boolean removed = contents.remove(content);
    if (removed && dispose && content.getComponent() instanceof com.intellij.openapi.Disposable d) com.intellij.openapi.util.Disposer.dispose(d);
    refresh();
    return removed;
  }

  public Content[] getContents() {
    return contents.toArray(new Content[0]);
  }

  public int getContentCount() {
    return contents.size();
  }

  public JComponent getComponent() {
    return component;
  }

  private void refresh() {
    component.removeAll();
    if (contents.size() == 1) {
      component.add(contents.getFirst().getComponent(), BorderLayout.CENTER);
    } else if (!contents.isEmpty()) {
      JTabbedPane tabs = new JTabbedPane();
      for (Content c : contents) tabs.addTab(c.getDisplayName() == null ? "" : c.getDisplayName(), c.getComponent());
      component.add(tabs, BorderLayout.CENTER);
    }
    component.revalidate();
    component.repaint();
  }
}
