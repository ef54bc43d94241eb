/*
 * Base for undoable commands on a DataTable: subclasses supply execute and unexecute against the
 * shared table field. run submits the command to the table's own command executor, and the failure
 * callbacks log a warning through a logger named after the concrete subclass.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class DataTableCommand implements DataGridCommand {
    private final Logger LOG;
    protected final DataTable table;

    public DataTableCommand(@NotNull DataTable table) {
        LOG = Logger.getInstance(this.getClass());
        this.table = table;
    }

    public DataTable getTable() {
        return table;
    }

    public void run() {
        table.getCommandExecutor().executeCommand(this);
    }

    @Override
    public void onExecuteFailed() {
        LOG.warn("Can not execute command");
    }

    @Override
    public void onUnexecuteFailed() {
        LOG.warn("Can not unexecute command");
    }


}
