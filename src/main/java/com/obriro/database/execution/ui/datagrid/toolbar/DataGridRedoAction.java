/*
 * Toolbar action that re-applies the last undone grid edit through the WithUndoRedo provider found
 * in the event's data context; update enables it only when a provider exists and reports that it
 * can redo.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.datagrid.model.WithUndoRedo;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class DataGridRedoAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Null when the focused component supplies no provider, and then the click does nothing.
        WithUndoRedo redoPerformer = e.getData(WithUndoRedo.UNDO_REDO);
        if (redoPerformer != null) {
            redoPerformer.onRedo();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        WithUndoRedo redoPerformer = e.getData(WithUndoRedo.UNDO_REDO);
        e.getPresentation().setEnabled(redoPerformer != null && redoPerformer.canRedo());
    }
}
