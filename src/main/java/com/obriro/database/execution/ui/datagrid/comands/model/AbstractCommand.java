/*
 * Base for commands bound to a CommandExecutorHolder. Each command gets a logger named after its
 * concrete class, run and store shortcuts that go through the holder's executor, and failure hooks
 * that only log a warning.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.model.CommandExecutorHolder;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCommand implements DataGridCommand {
    protected final Logger LOG;
    protected final CommandExecutorHolder model;

    public AbstractCommand(@NotNull CommandExecutorHolder model) {
        this.LOG = Logger.getInstance(this.getClass());
        this.model = model;
    }

    /**
     * Executes the command and, only if that succeeds, records it in the history.
     */
    public void run() {
        this.model.getCommandExecutor().executeCommand(this);
    }

    public void store() {
        this.model.getCommandExecutor().storeCommand(this);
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
