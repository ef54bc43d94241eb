package com.obriro.database.execution.ui.mongo.utils;

import com.obriro.database.execution.ui.mongo.MongoCollectionTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jetbrains.annotations.NotNull;

public final class MongoCollectionHeaderUtils {

    private MongoCollectionHeaderUtils() {
    }

    /**
     * Header clicks of the collection view: a click selects the column in all rows (with Ctrl/Shift it is added),
     * a double click fits the column widths to their content.
     */
    public static @NotNull MouseListener createHederMouseAdapter(@NotNull MongoCollectionTable table) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                if (event.getClickCount() == 2) {
                    table.resizeColumnWidth();
                    return;
                }
                int column = table.getTableHeader().columnAtPoint(event.getPoint());
                if (column < 0 || table.getRowCount() == 0) {
                    return;
                }
                table.cancelCellEditing();
                if (event.isControlDown() || event.isShiftDown()) {
                    table.addColumnSelectionInterval(column, column);
                } else {
                    table.setColumnSelectionInterval(column, column);
                }
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
            }
        };
    }
}
