package com.obriro.database.execution.ui.datagrid.datatable.cells;

import com.obriro.database.execution.ui.datagrid.model.DataTableCell;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Editor of Boolean columns: true / false, plus {@code <null>} for nullable columns; gives a Boolean or null.
 */
public class BooleanDataCellEditor extends DefaultCellEditor {
    private final JComboBox<String> comboBox;

    public BooleanDataCellEditor() {
        super(new JComboBox<String>());
        comboBox = (JComboBox<String>) getComponent();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        comboBox.removeAllItems();
        comboBox.addItem("true");
        comboBox.addItem("false");
        DataTableCell<?> cell = value instanceof DataTableCell<?> c ? c : null;
        if (cell == null || cell.isNullable()) {
            comboBox.addItem(DataTableCell.NULL_LABEL);
        }
        Object current = cell == null ? value : cell.getCurrentValue();
        comboBox.setSelectedItem(current instanceof Boolean ? current.toString() : DataTableCell.NULL_LABEL);
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        Object selected = comboBox.getSelectedItem();
        return selected == null || DataTableCell.NULL_LABEL.equals(selected) ? null : Boolean.valueOf(selected.toString());
    }
}
