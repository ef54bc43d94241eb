/*
 * Offers a "Column List..." action that asks its DataTable to show its column list. The
 * no-argument constructor leaves the table null, so that instance does nothing when performed.
 */
package com.obriro.database.execution.ui.datagrid.datatable.header;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ColumnListAction extends AnAction {

    private DataTable table;

    public ColumnListAction() {

    }

    public ColumnListAction(@NotNull DataTable table) {
        super("Column List...", "Column list", null);
        this.table = table;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        if (table == null) return;
        table.showColumnList();
    }
}
