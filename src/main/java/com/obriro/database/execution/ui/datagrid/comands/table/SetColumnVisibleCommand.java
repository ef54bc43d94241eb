/*
 * Undoable show or hide of a column given by model index; undo applies the negated flag, so
 * visible=false hides the column and undo shows it again.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import org.jetbrains.annotations.NotNull;

public class SetColumnVisibleCommand extends DataTableCommand {
    private final int modelIndex;
    private final boolean visible;
    public SetColumnVisibleCommand(@NotNull DataTable table, int modelIndex, boolean visible) {
        super(table);
        this.modelIndex = modelIndex;
        this.visible = visible;
    }

    @Override
    public void execute() {
        this.table.setColumnVisible(modelIndex, visible);
    }

    @Override
    public void unexecute() {
        this.table.setColumnVisible(modelIndex, !visible);
    }

    /**
     * These getters let other code read which column and which visibility state the command
     * targets.
     */
    public int getModelIndex() {
        return modelIndex;
    }

    public boolean getVisible() {
        return visible;
    }
}
