/*
 * Gives undo and redo over a command executor and publishes them to IntelliJ actions through a
 * data key. Undo or redo is possible only when the executor returns a pending command of that kind
 * and the feature is enabled, which is true unless an implementation overrides it.
 */
package com.obriro.database.execution.ui.datagrid.model;

import com.intellij.openapi.actionSystem.DataKey;

public interface WithUndoRedo extends CommandExecutorHolder {
    DataKey<WithUndoRedo> UNDO_REDO = DataKey.create("WithUndoRedo.SELF");

    void onRedo();

    void onUndo();

    default boolean isUndoRedoEnabled() {
        return true;
    }

    default boolean canUndo() {
        return getCommandExecutor().fetchUndoCommand() != null && isUndoRedoEnabled();
    }

    default boolean canRedo() {
        return this.getCommandExecutor().fetchRedoCommand() != null && isUndoRedoEnabled();
    }
}
