/*
 * Shows or hides the table's find panel as an undoable command whose undo repeats the same toggle.
 * It also tells the undo history which other command types it may merge with on redo, on undo and
 * on store.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.comands.DataGridCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToggleFindPanelCommand extends DataTableCommand {
    public ToggleFindPanelCommand(@NotNull DataTable table) {
        super(table);
    }

    @Override
    public void execute() {
        table.toggleFindPanel();
    }

    @Override
    public void unexecute() {
        //toggle style
        table.toggleFindPanel();
    }

    @Override
    @Nullable
    public Class<? extends DataGridCommand> canBeMergedOnRedo() {
        // On redo this command may be merged with a FullTextFilterCommand.
        return FullTextFilterCommand.class;
    }

    @Override
    @Nullable
    public Class<? extends DataGridCommand> canBeMergedOnUndo() {
        // On undo it may be merged with a ClearFullTextFilterCommand, so opening the panel and
        // clearing its filter can be handled as one step.
        return ClearFullTextFilterCommand.class;
    }

    @Override
    @Nullable
    public Class<? extends DataGridCommand> canBeMergedOnStore() {
        return getClass();
    }
}
