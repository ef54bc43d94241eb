package com.obriro.database.execution.ui.editor;

import com.obriro.database.execution.ui.datagrid.DataGrid;

import org.jetbrains.annotations.NotNull;

/**
 * Editor tab file of a result grid.
 */
public class DataGridEditorFile extends ResultViewFile {
    public DataGridEditorFile(@NotNull DataGrid viewer) {
        super(viewer);
    }
}
