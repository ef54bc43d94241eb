/*
 * Mirror of the next-page command: execute moves the pagination model back one page, and unexecute
 * moves it forward one page to reverse that.
 */
package com.obriro.database.execution.ui.datagrid.comands.model;

import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;

import org.jetbrains.annotations.NotNull;

public class GoToPrevPageCommand extends PaginationCommand {
    public GoToPrevPageCommand(@NotNull PaginationUndoRedoModel model) {
        super(model);
    }

    @Override
    public void execute() {
        model.goToPrevPage();
    }

    @Override
    public void unexecute() {
        model.goToNextPage();
    }
}
