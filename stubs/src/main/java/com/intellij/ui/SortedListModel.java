// Stand-in for com.intellij.ui.SortedListModel: a list model kept sorted by a comparator.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedListModel<T> extends AbstractListModel<T> {
  private final List<T> items = new ArrayList<>();
  private final Comparator<? super T> comparator;

  public SortedListModel(Comparator<? super T> comparator) {
    this.comparator = comparator;
  }

  public int add(T item) {
    int i = 0;
    while (i < items.size() && comparator.compare(items.get(i), item) <= 0) i++;
    items.add(i, item);
    fireIntervalAdded(this, i, i);
    return i;
  }

  public void addAll(Collection<? extends T> all) {
    all.forEach(this::add);
  }

  public void setAll(Collection<? extends T> all) {
    List<T> copy = new ArrayList<>(all);
    clear();
    addAll(copy);
  }

  public void remove(T item) {
    int i = items.indexOf(item);
    if (i >= 0) remove(i);
  }

  public void remove(int index) {
    items.remove(index);
    fireIntervalRemoved(this, index, index);
  }

  public void clear() {
    int size = items.size();
    items.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  public int indexOf(T item) {
    return items.indexOf(item);
  }

  public List<T> getItems() {
    return new ArrayList<>(items);
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public T getElementAt(int index) {
    return items.get(index);
  }
}
