/*
 * Undoable lock or unlock of the table; undo applies the opposite flag, so lock=true runs
 * setLock(true) and then setLock(false).
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import org.jetbrains.annotations.NotNull;

public class LockTableCommand extends DataTableCommand {

    private final boolean lock;
    public LockTableCommand(@NotNull DataTable table, boolean lock) {
        super(table);
        this.lock = lock;
    }

    @Override
    public void execute() {
        table.setLock(lock);
    }

    @Override
    public void unexecute() {
        // Assumes the table held the opposite state before execute.
        table.setLock(!lock);
    }
}
