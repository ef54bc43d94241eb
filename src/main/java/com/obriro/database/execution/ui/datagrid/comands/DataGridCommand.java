/*
 * Contract for an undoable grid operation: execute applies it, unexecute reverts it, and the
 * executor calls the matching failure hook when either one throws.
 */
package com.obriro.database.execution.ui.datagrid.comands;

import org.jetbrains.annotations.Nullable;

public interface DataGridCommand {
    void execute() throws CommandExecutionException;
    void unexecute() throws CommandExecutionException;
    void onExecuteFailed();
    void onUnexecuteFailed();

    /**
     * The three merge hooks return null by default, meaning no class is given for merging.
     */
    @Nullable
    default Class<? extends DataGridCommand> canBeMergedOnUndo() {
        return null;
    }

    @Nullable
    default Class<? extends DataGridCommand> canBeMergedOnRedo() {
        return null;
    }

    @Nullable
    default Class<? extends DataGridCommand> canBeMergedOnStore() {
        return null;
    }
}
