// Stand-in for com.intellij.ui.TreeSpeedSearch: typing in a tree selects the first node whose text contains what was typed.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.function.Function;

public class TreeSpeedSearch {
  private final JTree tree;
  private final Function<? super TreePath, String> toString;
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private boolean canExpand;
  private String text = "";

  public TreeSpeedSearch(JTree tree, boolean canExpand, Object unused, Function<? super TreePath, String> toString) {
    this.tree = tree;
    this.canExpand = canExpand;
    this.toString = toString;
  }

  public void setupListeners() {
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        String old = text;
        if (c == KeyEvent.VK_ESCAPE) text = "";
        else if (c == KeyEvent.VK_BACK_SPACE) text = text.isEmpty() ? "" : text.substring(0, text.length() - 1);
        else if (!Character.isISOControl(c)) text += c;
        else return;
        changes.firePropertyChange("enteredPrefix", old, text);
        if (!text.isEmpty()) findAndSelectElement(text);
      }
    });
  }

  public void addChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public void setCanExpand(boolean canExpand) {
    this.canExpand = canExpand;
  }

  public void findAndSelectElement(String searchText) {
    if (searchText == null || searchText.isEmpty()) return;
    String lower = searchText.toLowerCase();
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      String s = toString.apply(path);
      if (s != null && s.toLowerCase().contains(lower)) {
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return;
      }
    }
  }

  protected SearchPopup createPopup(String s) {
    return new SearchPopup(s);
  }

  protected class SearchPopup extends JPanel {
    protected SearchPopup(String s) {
      super(new BorderLayout());
      add(new JLabel(s), BorderLayout.CENTER);
    }
  }
}
