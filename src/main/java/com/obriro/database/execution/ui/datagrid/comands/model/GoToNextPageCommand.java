/*
 * Undoable pagination step: execute moves the model forward one page and unexecute moves it back
 * one page, so undo relies on goToPrevPage reversing goToNextPage.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;

import org.jetbrains.annotations.NotNull;

public class GoToNextPageCommand extends PaginationCommand {
    public GoToNextPageCommand(@NotNull PaginationUndoRedoModel model) {
        super(model);
    }
    @Override
    public void execute() {
        model.goToNextPage();
    }

    @Override
    public void unexecute() {
        model.goToPrevPage();
    }
}
