/*
 * Undoable removal of the table's row sorting: execute passes null sort keys to the row sorter,
 * and unexecute reinstates the key list the caller supplied.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import java.util.List;

import javax.swing.RowSorter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClearSortCommand extends DataTableCommand {
    @Nullable
    private final List<? extends RowSorter.SortKey> oldKeys;

    public ClearSortCommand(@NotNull DataTable table, @Nullable List<? extends RowSorter.SortKey> oldKeys) {
        super(table);
        this.oldKeys = oldKeys;
    }

    @Override
    public void execute() {
        table.getRowSorter().setSortKeys(null);
    }

    @Override
    public void unexecute() {
        // If oldKeys is null, undo leaves the table unsorted as well.
        table.getRowSorter().setSortKeys(oldKeys);
    }


}
