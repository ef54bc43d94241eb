/*
 * Copies the model row at a given index into a new added row, and reverts by removing the last
 * added row, tracking the affected row for HasRowTarget.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;

import org.jetbrains.annotations.NotNull;

public class CloneRowCommand extends DataTableModelCommand implements HasRowTarget {
    private final int modelRowIndex;
    private int effectedRow;

    public CloneRowCommand(
        @NotNull DataTableModel model,
        int modelRowIndex
    ) {
        super(model);
        this.modelRowIndex = modelRowIndex;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.cloneRow(modelRowIndex);
        // The clone is appended last, so its index is the row count minus one.
        effectedRow = model.getRowCount() - 1;
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        model.removeAddedRow(model.getAddedRows().size() - 1);
        // After undo the target is the row now last, for example 9 when 10 rows remain.
        effectedRow = model.getRowCount() - 1;
    }

    @Override
    public int getRow() {
        return effectedRow;
    }
}
