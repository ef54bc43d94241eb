// Stand-in for com.intellij.ui.table.JBTable: a plain JTable.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public JBTable(TableModel model, TableColumnModel columnModel) {
    super(model, columnModel);
  }

  /** Shows or hides the column header. */
  /** Whether truncated cells expand on hover; the stand-in never expands them. */
  public void setExpandableItemsEnabled(boolean enabled) {
  }

  public void setShowColumns(boolean show) {
    getTableHeader().setVisible(show);
  }

  public boolean isEmpty() {
    return getRowCount() == 0;
  }
}
