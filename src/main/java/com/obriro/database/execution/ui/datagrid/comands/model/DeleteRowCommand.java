/*
 * Marks an existing row for deletion instead of removing it, and undo clears the mark. Both
 * directions fire a row-updated event for that one row and use the index given to the constructor.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;

import org.jetbrains.annotations.NotNull;

public class DeleteRowCommand extends DataTableModelCommand implements HasRowTarget {
    private final int row;

    public DeleteRowCommand(@NotNull DataTableModel model, int row) {
        super(model);
        this.row = row;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.markRowForDelete(row);
        model.fireTableRowsUpdated(row, row);
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.unmarkRowForDelete(row);
        model.fireTableRowsUpdated(row, row);
    }

    @Override
    public int getRow() {
        return row;
    }
}
