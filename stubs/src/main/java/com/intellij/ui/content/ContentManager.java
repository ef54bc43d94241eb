// Stand-in for com.intellij.ui.content.ContentManager: the tabs of a tool window, shown in a JTabbedPane (one content:
// the component alone), with a selected content: an added content is selected, as the tool window's tabs do.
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
  private final JTabbedPane tabs = new JTabbedPane();
  private Content selected;

  public ContentManager() {
    tabs.addChangeListener(e -> {
      int i = tabs.getSelectedIndex();
      if (i >= 0 && i < contents.size()) selected = contents.get(i);
    });
  }

  public void addContent(Content content) {
    contents.add(content);
    setSelectedContent(content);
  }

  public boolean removeContent(Content content, boolean dispose) {
    boolean removed = contents.remove(content);
    if (content == selected) selected = contents.isEmpty() ? null : contents.getFirst();
    if (removed && dispose && content.getComponent() instanceof com.intellij.openapi.Disposable d) com.intellij.openapi.util.Disposer.dispose(d);
    refresh();
    return removed;
  }

  public void setSelectedContent(Content content) {
    selected = content;
    refresh();
  }

  public Content getSelectedContent() {
    return selected;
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
    Content keep = selected;
    component.removeAll();
    tabs.removeAll();
    if (contents.size() == 1) {
      component.add(contents.getFirst().getComponent(), BorderLayout.CENTER);
    } else if (!contents.isEmpty()) {
      for (Content c : contents) tabs.addTab(c.getDisplayName() == null ? "" : c.getDisplayName(), c.getComponent());
      tabs.setSelectedIndex(contents.indexOf(keep));
      component.add(tabs, BorderLayout.CENTER);
    }
    selected = keep;
    component.revalidate();
    component.repaint();
  }
}
