// Stand-in for com.intellij.util.ui.ColumnInfo: a named column computing its value from a row item.
package com.intellij.util.ui;

public abstract class ColumnInfo<Item, Aspect> {
  private final String name;

  public ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Aspect valueOf(Item item);

  public Class<?> getColumnClass() {
    return String.class;
  }
}
