/*
 * Base for undoable commands on an expandable result viewer. run hands the command to the viewer's
 * command executor through executeCommand, and store hands it over through storeCommand instead.
 * Execute and undo failures are only logged as warnings.
 */
package com.obriro.database.execution.ui.mongo.commands.expandable;

import com.obriro.database.execution.ui.ExpandableResultViewer;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class ExpandableCommand implements DataGridCommand {
    protected final Logger LOG;
    protected final ExpandableResultViewer model;

    public ExpandableCommand(@NotNull final ExpandableResultViewer model) {
        // The logger is built from getClass(), so entries carry the concrete subclass name.
        this.LOG = Logger.getInstance(getClass());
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
