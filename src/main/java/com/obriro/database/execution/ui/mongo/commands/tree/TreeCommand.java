/*
 * Base for undoable edits on a model that is both a Swing TreeModel and a command-executor holder;
 * subclasses supply execute and unexecute, and the failure callbacks only log a warning.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.model.CommandExecutorHolder;
import com.intellij.openapi.diagnostic.Logger;

import javax.swing.tree.TreeModel;

public abstract class TreeCommand<T extends TreeModel & CommandExecutorHolder> implements DataGridCommand {
    protected final Logger LOG = Logger.getInstance(getClass());
    protected final T model;

    public TreeCommand(T model) {
        this.model = model;
    }

    /**
     * Hands this command to the model's executor instead of calling execute itself; store likewise
     * passes it to storeCommand.
     */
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
