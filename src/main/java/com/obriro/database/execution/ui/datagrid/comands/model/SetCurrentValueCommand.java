/*
 * Undoable edit that writes any object into one data table cell and can write the prior value
 * back. The cell's position and current value are captured in the constructor. Execute and
 * unexecute each wrap any exception from the cell in a CommandExecutionException.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;

import org.jetbrains.annotations.NotNull;

public class SetCurrentValueCommand extends DataTableModelCommand implements HasCellTarget {
    private final DataTableCell<?> cell;
    private final Object newValue;
    private final Object oldValue;
    private final int row;
    private final int col;

    public SetCurrentValueCommand(@NotNull DataTableCell<?> cell, Object newValue) {
        super(cell.getModel());
        row = cell.getRowIndex();
        col = cell.getColumnIndex();
        this.newValue = newValue;
        // Read once, before any change, so the command must be built while the cell still holds
        // the value that undo should restore.
        this.oldValue = cell.getCurrentValue();
        this.cell = cell;
    }

    @Override
    public void execute() throws CommandExecutionException {
        try {
            cell.setCurrentValue(newValue);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }

    }

    @Override
    public void unexecute() throws CommandExecutionException {
        try {
            cell.setCurrentValue(oldValue);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public int getColumn() {
        return col;
    }
}
