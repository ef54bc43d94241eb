/*
 * Runs commands and drives undo and redo over a private CommandStore. executeCommand stores a
 * command only after its execute succeeds, so a failed command never enters the history and gets
 * onExecuteFailed instead. doUndo and doRedo move the store's cursor before calling unexecute or
 * execute, and they set a flag for that span that other code can read through executingUndoOrRedo.
 */
package com.obriro.database.execution.ui.datagrid.comands;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DataGridCommandExecutor {
    private final CommandStore commandStore;
    /**
     * volatile, so a read from another thread sees the latest value; it is reset in finally, so a
     * throwing command cannot leave it set.
     */
    private volatile boolean onUndoOrRedo = false;

    public DataGridCommandExecutor() {
        this.commandStore = new CommandStore();
    }

    public void executeCommand(@NotNull DataGridCommand command, boolean store) {
        try {
            command.execute();
            if (store) {
                commandStore.store(command);
            }
        } catch (CommandExecutionException e) {
            command.onExecuteFailed();
        }
    }

    public void executeCommand(DataGridCommand command) {
        executeCommand(command, true);
    }

    /**
     * Records the command without calling execute, and still discards any redo entries past the
     * cursor.
     */
    public void storeCommand(DataGridCommand command) {
        commandStore.store(command);
    }

    public DataGridCommand doUndo() {
        // The cursor has already moved back when unexecute runs, so a failed undo still counts as
        // undone in the history.
        DataGridCommand command = commandStore.current();
        if (command != null) {
            try {
                onUndoOrRedo = true;
                command.unexecute();
            } catch (CommandExecutionException e) {
                command.onUnexecuteFailed();
            } finally {
                onUndoOrRedo = false;
            }
        }
        return command;
    }

    public DataGridCommand doRedo() {
        // next advances the cursor before execute, so a failed redo still counts as redone.
        DataGridCommand command = commandStore.next();
        if (command != null) {
            try {
                onUndoOrRedo = true;
                command.execute();
            } catch (CommandExecutionException e) {
                command.onExecuteFailed();
            } finally {
                onUndoOrRedo = false;
            }
        }
        return command;
    }

    public DataGridCommand fetchUndoCommand() {
        return commandStore.undoCommand();
    }

    public DataGridCommand fetchRedoCommand() {
        return commandStore.redoCommand();
    }

    public <T extends DataGridCommand> List<T> fetchUndoCommandsByClass(Class<T> clazz) {
        return commandStore.undoCommandsByClass(clazz);
    }

    public void clear() {
        commandStore.clear();
    }

    public boolean executingUndoOrRedo() {
        return onUndoOrRedo;
    }
}
