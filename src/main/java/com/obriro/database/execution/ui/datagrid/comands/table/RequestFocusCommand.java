/*
 * Command that gives the table keyboard focus; with no state to revert, both execute and unexecute
 * just request focus again.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import org.jetbrains.annotations.NotNull;

public class RequestFocusCommand extends DataTableCommand {
    public RequestFocusCommand(@NotNull DataTable table) {
        super(table);
    }

    @Override
    public void execute() {
        table.requestFocus();
    }

    @Override
    public void unexecute() {
        table.requestFocus();
    }
}
