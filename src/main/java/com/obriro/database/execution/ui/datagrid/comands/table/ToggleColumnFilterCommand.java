/*
 * Shows or hides the table's column filter as an undoable command; since the toggle is its own
 * inverse, execute and unexecute make the same call.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToggleColumnFilterCommand extends DataTableCommand {
    public ToggleColumnFilterCommand(@NotNull DataTable table) {
        super(table);
    }

    @Override
    public void execute() {
        table.toggleColumnFilter();
    }

    @Override
    public void unexecute() {
        //toggle style
        table.toggleColumnFilter();
    }

    /**
     * Returning this class lets the undo history merge a new store of this command with an earlier
     * one of the same type.
     */
    @Override
    @Nullable
    public Class<? extends DataGridCommand> canBeMergedOnStore() {
        return getClass();
    }
}
