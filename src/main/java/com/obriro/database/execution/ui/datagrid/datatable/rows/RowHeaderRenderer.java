/*
 * Draws each row-header cell as a centred label that takes its colours and font from the table
 * header and its height from the table row. A row that the table model reports as having an error
 * gets the error colour instead. The same JLabel instance is returned for every cell, so each call
 * resets its text, size, background and border.
 */
package com.obriro.database.execution.ui.datagrid.datatable.rows;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.table.JTableHeader;

public class RowHeaderRenderer extends JLabel implements ListCellRenderer<Integer> {
    private final DataTable table;

    public RowHeaderRenderer(DataTable table) {
        this.table = table;

        JTableHeader header = this.table.getTableHeader();
        setOpaque(true);
        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR));
        setHorizontalAlignment(CENTER);
        setForeground(header.getForeground());
        setBackground(header.getBackground());
        setFont(header.getFont());
        setDoubleBuffered(true);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index, boolean isSelected, boolean cellHasFocus) {
        // An element of -1 shows as a blank cell; any other value shows its number.
        Integer elementAt = list.getModel().getElementAt(index);
        setText(elementAt == -1
                ? ""
                : list.getModel().getElementAt(index).toString());
        // Clearing the preferred size first makes getPreferredSize measure the new text, then 10
        // pixels are added to the width. The height is the table's height for that row, so a
        // resized row lines up with its header cell.
        setPreferredSize(null);
        setPreferredSize(new Dimension((int) getPreferredSize().getWidth() + 10, table.getRowHeight(index)));
        // Indexes past the table's row count skip the error lookup; otherwise the view index is
        // converted because sorting can put rows in a different order than the model.
        if (index < table.getRowCount()) {
            int modelIndex = table.convertRowIndexToModel(index);
            boolean hasError = table.getModel().isRowHasError(modelIndex);
            if (hasError) {
                setBackground(DatabaseColors.ERROR_COLOR);
                // Only the first cell draws a top edge, so adjacent cells do not double the line
                // between them.
                setBorder(BorderFactory.createMatteBorder(index == 0 ? 1 : 0, 0, 1, 1, DatabaseColors.ERROR_COLOR));
            } else {
                setBackground(table.getTableHeader().getBackground());
                setBorder(BorderFactory.createMatteBorder(index == 0 ? 1 : 0, 0, 1, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR));
            }
        } else {
            setBackground(table.getTableHeader().getBackground());
            setBorder(BorderFactory.createMatteBorder(index == 0 ? 1 : 0, 0, 1, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR));
        }
        if (list instanceof RowHeader rowHeader) {
            // The property change is fired only while a mouse button is held on the header.
            if (rowHeader.isDragging()) {
                // Makes the list recompute its cell sizes while rows are being resized
                list.firePropertyChange("cellRenderer", 0, 1);
            }
        }
        return this;
    }
}
