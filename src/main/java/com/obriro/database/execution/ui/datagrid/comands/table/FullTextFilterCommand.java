/*
 * Undoable application of the text typed in a search field as the table's full-text filter. Both
 * filters are captured at construction: the old one from the table and the new one from the field.
 * The command must therefore be built after typing but before the table filter changes.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.ui.SearchTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FullTextFilterCommand extends DataTableCommand {

    private final String oldFilter;
    @NotNull
    private final String newFilter;
    @NotNull
    private final SearchTextField searchTextField;
    public FullTextFilterCommand(@NotNull DataTable table, @NotNull SearchTextField searchTextField) {
        super(table);
        this.oldFilter = table.getFullTextFilter();
        this.newFilter = searchTextField.getText();
        this.searchTextField = searchTextField;

    }

    @Override
    public void execute() {
        // Writing the field as well means redo restores the visible text, not just the filter.
        searchTextField.setText(newFilter);
        table.filterFullText(newFilter);
        table.applyFilters();
    }

    @Override
    public void unexecute() {
        searchTextField.setText(oldFilter);
        table.filterFullText(oldFilter);
        table.applyFilters();
    }

    @Override
    public @Nullable Class<? extends DataTableCommand> canBeMergedOnUndo() {
        return ToggleFindPanelCommand.class;
    }
}
