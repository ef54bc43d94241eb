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
}
