/*
 * Removes one added row that is not yet saved and can put it back. The constructor captures the
 * row's cells and the model's error result set index, so undo restores both. Positions are
 * computed as addedIndex minus deleteBeforeCount, so the index is shifted down by the count passed
 * in.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;

import org.jetbrains.annotations.NotNull;

public class DeleteAddedRowCommand extends DataTableModelCommand implements HasRowTarget {
    private final DataTableCell<?>[] tableRow;
    private final int addedIndex;
    private final int errorResultSetIndex;
    private final int deleteBeforeCount;
    private int effectedRow;

    public DeleteAddedRowCommand(@NotNull DataTableModel model, int addedIndex, int deleteBeforeCount) {
        super(model);
        this.tableRow = model.getAddedRows().get(addedIndex);
        this.addedIndex = addedIndex;
        this.errorResultSetIndex = model.getErrorResultSetIndex();
        this.deleteBeforeCount = deleteBeforeCount;
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.removeAddedRow(addedIndex - deleteBeforeCount);
        // Example: 20 existing rows, addedIndex 3 and deleteBeforeCount 1 give 20 + 3 - 1 - 1 =
        // 21, the row just before the removed slot.
        effectedRow = model.getExistingRowCount() + addedIndex - deleteBeforeCount - 1;
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        // Reinserts the captured cells at the same adjusted slot, then notifies listeners about
        // that single table row, which is row 22 with the numbers above.
        model.getAddedRows().add(addedIndex - deleteBeforeCount, tableRow);
        model.setErrorResultSetIndex(errorResultSetIndex);

        int row = model.getExistingRowCount() + addedIndex - deleteBeforeCount;
        model.fireTableRowsInserted(row, row);
        // The target row is taken from the index stored in the first restored cell.
        effectedRow = tableRow[0].getRowIndex();
    }

    @Override
    public int getRow() {
        return effectedRow;
    }
}
