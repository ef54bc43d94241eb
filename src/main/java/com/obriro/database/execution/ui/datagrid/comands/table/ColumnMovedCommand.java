/*
 * Undoable column move in the table view: execute moves from one index to the other and unexecute
 * makes the reverse move, e.g. 1 to 3, then 3 to 1.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.header.DataTableHeader;

import org.jetbrains.annotations.NotNull;

public class ColumnMovedCommand extends DataTableCommand {

    private final int fromIndex;
    private final int toIndex;

    public ColumnMovedCommand(@NotNull DataTable table, int fromIndex, int toIndex) {
        super(table);
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void execute() {
        // The header is reset after each move; it must be a DataTableHeader, or the cast fails.
        table.moveColumn(fromIndex, toIndex);
        ((DataTableHeader) table.getTableHeader()).reset();
    }

    @Override
    public void unexecute() {
        table.moveColumn(toIndex, fromIndex);
        ((DataTableHeader) table.getTableHeader()).reset();
    }
}
