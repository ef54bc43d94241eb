/*
 * Provides a Swing list model with one Integer per visible row of a DataTable, rebuilt from the
 * table each time refresh runs. Each entry is the row's absolute number, which is the page start
 * offset plus the row's model index, or -1 for rows added after the fetched ones.
 */
package com.obriro.database.execution.ui.datagrid.model;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

public class RowListModel extends AbstractListModel<Integer> {
    private final List<Integer> rows = new ArrayList<>();
    private final DataTable table;

    public RowListModel(@NotNull DataTable table) {
        this.table = table;
    }

    @Override
    public int getSize() {
        return rows.size();
    }

    @Override
    public Integer getElementAt(int index) {
        return rows.get(index);
    }

    public void generateRows() {
        rows.clear();
        int firstRowIndex = table.getModel().getFrom();
        int addCount = table.getModel().getAddCount();
        int viewCount = table.getRowCount();
        // Added rows sit after the original ones in the view, so with 12 view rows and 2 added
        // rows, view indices 10 and 11 get -1.
        int originalRowsCount = viewCount - addCount;
        for (int i = 0; i < viewCount; i++) {
            if (i > originalRowsCount - 1) { //case for added virtual rows
                rows.add(-1);
            } else {
                // Sorting can reorder the view, so the view index is mapped to the model index
                // before the offset is added; for example, from 100 and model index 3 give 103.
                int modelIndex = table.convertRowIndexToModel(i);
                rows.add(firstRowIndex + modelIndex);
            }
        }
    }

    public void refresh() {
        generateRows();
        fireContentsChanged(this, 0, getSize());
    }
}
