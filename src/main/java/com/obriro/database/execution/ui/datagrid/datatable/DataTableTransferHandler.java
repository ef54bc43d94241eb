/*
 * Supplies the table's copy behaviour by turning the current row and column selection into a
 * DataTableSelection. The component must be a DataTable, since it is cast to one.
 */
package com.obriro.database.execution.ui.datagrid.datatable;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.Nullable;

public class DataTableTransferHandler extends TransferHandler {
    @Override
    protected @Nullable Transferable createTransferable(JComponent c) {
        JTable table = ((JTable) c);
        int[] selectedRows = table.getSelectionModel().getSelectedIndices();
        int[] selectedColumns = table.getColumnModel().getSelectionModel().getSelectedIndices();

        // Returning null when either selection is empty means no transfer happens at all.
        return (selectedRows.length == 0 || selectedColumns.length == 0) ? null : new DataTableSelection((DataTable) c, selectedRows, selectedColumns);
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered as a source action.
        return COPY;
    }
}
