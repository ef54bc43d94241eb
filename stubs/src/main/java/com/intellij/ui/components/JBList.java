// Stand-in for com.intellij.ui.components.JBList: a plain JList.
package com.intellij.ui.components;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.Collection;

public class JBList<E> extends JList<E> {
  public JBList() {
    super(new DefaultListModel<>());
  }

  public JBList(ListModel<E> model) {
    super(model);
  }

  public JBList(Collection<? extends E> items) {
    this();
    ((DefaultListModel<E>) getModel()).addAll(items);
  }

  @SafeVarargs
  public JBList(E... items) {
    super(items);
  }
}
