package com.obriro.database.execution.ui.datagrid.datatable.cells;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;

/**
 * Inline editor of a grid cell. The text is converted to the cell's data class when editing stops
 * (a text that does not convert keeps the editor open); the row grows to the lines of the text while editing.
 */
public class DatatableTextAreaEditor extends AbstractCellEditor implements TableCellEditor {
    private final DataTable table;
    private final JTextArea textArea = new JTextArea();
    private DataTableCell<?> cell;
    private String initialText;
    private Object value;
    private int row = -1;
    private int rowHeight;

    public DatatableTextAreaEditor(@NotNull DataTable table) {
        this.table = table;
        textArea.setLineWrap(true);
        textArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) { setRowHeight(false); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { setRowHeight(false); }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { }
        });
        // Tab and Enter go to the table, which ends the edit and moves on; Escape cancels the edit
        textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "none");
        textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
        textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        textArea.getActionMap().put("cancel", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) { cancelCellEditing(); }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        cell = value instanceof DataTableCell<?> c ? c : null;
        this.row = row;
        rowHeight = table.getRowHeight(row);
        initialText = cell == null ? String.valueOf(value) : cell.isDefault() || cell.getCurrentValue() == null ? "" : cell.getText();
        textArea.setText(initialText);
        textArea.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        return textArea;
    }

    @Override
    public boolean stopCellEditing() {
        String text = textArea.getText();
        try {
            if (cell == null) {
                value = text;
            } else if (text.equals(initialText)) {
                value = cell.getCurrentValue();
            } else {
                value = DataTableCell.NULL_LABEL.equals(text) ? null : cell.createValueFromString(text);
            }
        } catch (DataConversionException | RuntimeException e) {
            textArea.setBorder(BorderFactory.createLineBorder(DatabaseColors.ERROR_COLOR));
            textArea.setToolTipText(e.getMessage());
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    /**
     * @param restore true puts back the height the row had before editing, false fits the row to the text
     */
    public void setRowHeight(boolean restore) {
        if (row < 0 || row >= table.getRowCount() || rowHeight <= 0) {
            return;
        }
        int height = restore ? rowHeight : Math.max(rowHeight, textArea.getPreferredSize().height);
        if (table.getRowHeight(row) != height) {
            table.setRowHeight(row, height);
        }
    }
}
