/*
 * Moves pagination so it starts at 1, and keeps the previous starting offset so undo can return to
 * it.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;

import org.jetbrains.annotations.NotNull;

public class GoToFirstPageCommand extends PaginationCommand {
    private final int oldFrom;

    public GoToFirstPageCommand(@NotNull PaginationUndoRedoModel model, int oldFrom) {
        super(model);
        this.oldFrom = oldFrom;
    }

    @Override
    public void execute() {
        this.model.setFrom(1);
    }

    @Override
    public void unexecute() {
        // Restores the offset captured at construction, not the one in effect when execute ran.
        this.model.setFrom(oldFrom);
    }
}
