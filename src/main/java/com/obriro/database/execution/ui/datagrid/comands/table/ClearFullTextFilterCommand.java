/*
 * Undoable clearing of the table's full-text filter that keeps the search field text in step with
 * the filter. The filter in force at construction is saved. Execute empties the field and passes
 * null to the table, unexecute puts the saved text back into both, and each direction ends with
 * applyFilters.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.ui.SearchTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClearFullTextFilterCommand extends DataTableCommand {

    private final String oldFilter;
    @NotNull
    private final SearchTextField searchTextField;
    public ClearFullTextFilterCommand(@NotNull DataTable table, @NotNull SearchTextField searchTextField) {
        super(table);
        this.oldFilter = table.getFullTextFilter();
        this.searchTextField = searchTextField;
    }

    @Override
    public void execute() {
        searchTextField.setText("");
        table.filterFullText(null);
        table.applyFilters();
    }

    @Override
    public void unexecute() {
        searchTextField.setText(oldFilter);
        table.filterFullText(oldFilter);
        table.applyFilters();
    }

    /**
     * Reports ToggleFindPanelCommand as the command type this one may merge with on redo.
     */
    @Override
    public @Nullable Class<? extends DataGridCommand> canBeMergedOnRedo() {
        return ToggleFindPanelCommand.class;
    }
}
