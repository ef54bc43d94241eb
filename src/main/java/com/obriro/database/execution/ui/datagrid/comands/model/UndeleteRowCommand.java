/*
 * Undoable restoration of one row that was marked for deletion, addressed by model index: execute
 * clears the delete mark and unexecute sets it again.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;

import org.jetbrains.annotations.NotNull;

public class UndeleteRowCommand extends DataTableModelCommand implements HasRowTarget {
    private final int row;
    public UndeleteRowCommand(@NotNull DataTableModel model, int modelIndex){
        super(model);
        this.row = modelIndex;
    }
    @Override
    public void execute() throws CommandExecutionException {
        model.unmarkRowForDelete(row);
        // First and last index are both row, so listeners are told that only this single row
        // changed.
        model.fireTableRowsUpdated(row, row);
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.markRowForDelete(row);
        model.fireTableRowsUpdated(row, row);
    }

    @Override
    public int getRow() {
        return row;
    }
}
