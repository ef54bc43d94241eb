/*
 * Base for undoable commands that act on a PaginationUndoRedoModel; subclasses supply execute and
 * unexecute and share the model field and a logger. run hands the command to the model's command
 * executor for execution, while store passes it to the same executor's storeCommand instead.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class PaginationCommand implements DataGridCommand {
    protected final Logger LOG;
    protected final PaginationUndoRedoModel model;

    public PaginationCommand(@NotNull PaginationUndoRedoModel model) {
        // The logger is looked up by runtime class, so messages carry the concrete subclass name.
        LOG = Logger.getInstance(this.getClass());
        this.model = model;
    }
    public void run() {
        model.getCommandExecutor().executeCommand(this);
    }

    public void store() {
        model.getCommandExecutor().storeCommand(this);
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
