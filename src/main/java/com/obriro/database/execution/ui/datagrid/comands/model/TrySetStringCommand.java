/*
 * Undoable edit that asks a cell to accept a string, which may be null, through the cell's own
 * string setter with a silent flag. On undo it writes back the object value captured at
 * construction. Position and old value are taken in the constructor, and both directions turn any
 * exception into a CommandExecutionException.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.CommandExecutionException;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrySetStringCommand extends DataTableModelCommand implements HasCellTarget {
    private final DataTableCell<?> cell;
    private final String strValue;
    private final Object oldValue;
    private final int row;
    private final int col;
    private final boolean silent;
    public TrySetStringCommand(@NotNull DataTableCell<?> cell, @Nullable String strValue, boolean silent) {
        super(cell.getModel());
        row = cell.getRowIndex();
        col = cell.getColumnIndex();
        this.oldValue = cell.getCurrentValue();
        this.strValue = strValue;
        this.silent = silent;
        this.cell = cell;
    }

    @Override
    public void execute() throws CommandExecutionException {
        try {
            cell.trySetStringValue(this.strValue, this.silent);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }

    }

    @Override
    public void unexecute() throws CommandExecutionException {
        try {
            // Undo skips the string path and restores the captured object directly, so no string
            // conversion takes part in reverting.
            cell.setCurrentValue(oldValue);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void onExecuteFailed() {
        // Logged at debug level rather than warn; a null strValue prints as null inside the
        // quotes.
        LOG.debug("Can not execute 'TrySetString' command. Value = '%s', class in cell = %s".formatted(strValue, cell.getDataClass().getCanonicalName()));
    }

    @Override
    public int getRow() {
        return this.row;
    }

    @Override
    public int getColumn() {
        return this.col;
    }
}
