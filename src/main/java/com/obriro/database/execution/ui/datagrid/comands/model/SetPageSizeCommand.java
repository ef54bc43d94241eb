/*
 * Undoable page-size change on the pagination model: execute sets the limit to the new size, and
 * unexecute sets it back to the old size the caller passed.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;

import org.jetbrains.annotations.NotNull;

public class SetPageSizeCommand extends PaginationCommand {
    private final int size;
    /**
     * Supplied by the caller rather than read from the model, e.g. 50 when growing to 100.
     */
    private final int oldSize;

    public SetPageSizeCommand(@NotNull PaginationUndoRedoModel model, int newPageSize, int oldPageSize) {
        super(model);
        this.size = newPageSize;
        this.oldSize = oldPageSize;
    }

    @Override
    public void execute() {
        model.setLimit(size);
    }

    @Override
    public void unexecute() {
        model.setLimit(oldSize);
    }
}
