/*
 * Undoable change of the value set that filters one column, switching between a new set and an old
 * set, where null stays null. It reports ToggleFindPanelCommand as its merge type on undo.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SetColumnFilterCommand extends DataTableCommand {

    @Nullable
    private final Set<String> newFilter;
    @Nullable
    private final Set<String> oldFilter;
    private final int columnIndex;
    public SetColumnFilterCommand(@NotNull DataTable table, int columnIndex, @Nullable Set<String> newFilter, @Nullable Set<String> oldFilter) {
        super(table);
        // Copies both sets, so later changes to the caller's sets cannot alter what execute or
        // undo applies.
        this.newFilter = newFilter == null? null : new HashSet<>(newFilter);
        this.oldFilter = oldFilter == null? null : new HashSet<>(oldFilter);

        this.columnIndex = columnIndex;
    }

    @Override
    public void execute() {
        table.setColumnFilterValues(columnIndex, newFilter);
    }

    @Override
    public void unexecute() {
        table.setColumnFilterValues(columnIndex, oldFilter);
    }

    @Override
    public @Nullable Class<? extends DataTableCommand> canBeMergedOnUndo() {
        return ToggleFindPanelCommand.class;
    }
}
