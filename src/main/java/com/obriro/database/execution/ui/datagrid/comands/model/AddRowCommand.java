/*
 * Appends a new row to the table model, optionally with initial values keyed by column index, and
 * undoes this by removing the last added row. It records the affected row index for callers
 * through HasRowTarget.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AddRowCommand extends DataTableModelCommand implements HasRowTarget {
    private final boolean silent;
    private final Map<Integer, String> values;
    private int effectedRow;

    public AddRowCommand(
        @NotNull DataTableModel model,
        @NotNull Map<Integer, String> values,
        boolean silent
    ) {
        super(model);
        this.silent = silent;
        this.values = values;
    }

    public AddRowCommand(
        @NotNull DataTableModel model,
        boolean silent
    ) {
        super(model);
        this.silent = silent;
        // Map.of() is an empty map, so this command supplies no initial values.
        this.values = Map.of();
    }

    @Override
    public void execute() throws CommandExecutionException {
        model.addRow(values, silent);
        // The new row is the last one, so with 10 rows after the add, effectedRow is 9.
        effectedRow = model.getRowCount() - 1;
    }

    @Override
    public void unexecute() throws CommandExecutionException {
        // Removes the last entry of the added rows rather than a stored index; afterwards
        // effectedRow points at the row that is now last.
        model.removeAddedRow(model.getAddedRows().size() - 1);
        effectedRow = model.getRowCount() - 1;
    }

    @Override
    public int getRow() {
        return effectedRow;
    }
}
