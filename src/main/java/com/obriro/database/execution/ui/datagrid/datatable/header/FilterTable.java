/*
 * Draws the list in FilterDialog as a three-column table of checkbox, value and count. Only the
 * checkbox column can be edited, and each write to it is forwarded with the row's value to
 * FilterDialog.filterDataTable. A kept row sorter hides rows by matching the search text against
 * the value column. Rows whose count is zero are drawn in grey.
 */
package com.obriro.database.execution.ui.datagrid.datatable.header;

import com.intellij.ui.JBColor;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class FilterTable extends JTable {
    private final TableRowSorter<TableModel> sorter;

    public FilterTable(Object[][] data, Object[] columnNames, FilterDialog filterDialog) {
        super(new FilterTableModel(data, columnNames, filterDialog));

        // The checkbox column's header shows a disabled, unticked checkbox instead of a title; the
        // value header is left-aligned and the count header right-aligned.
        getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if (column == 0) {
                    JCheckBox jCheckBox = new JCheckBox();
                    jCheckBox.setSelected(false);
                    jCheckBox.setEnabled(false);
                    return jCheckBox;
                }
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                label.setHorizontalAlignment(column == 1 ? SwingConstants.LEFT : SwingConstants.RIGHT);
                label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                return label;
            }
        });
        getTableHeader().setBorder(BorderFactory.createEmptyBorder());
        // Reordering is off, so view columns 0, 1 and 2 stay the checkbox, value and count columns
        // that resizeFilterTable relies on.
        getTableHeader().setReorderingAllowed(false);

        setBorder(null);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
        setAutoCreateRowSorter(true);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The sorter is kept in a field so filter and clearFilter can replace its row filter.
        setRowSorter(sorter = new TableRowSorter<>(getModel()));
        setRowHeight(UIManager.getInt("List.rowHeight"));
        setShowGrid(false);
        setFillsViewportHeight(false);

        resizeFilterTable();
    }

    /**
     * Gives the checkbox and count columns fixed widths, and fits the value column to its widest
     * cell plus 4, between 90 and 300. Example: values rendering 50 and 120 wide give 124.
     */
    private void resizeFilterTable() {
        getColumnModel().getColumn(0).setPreferredWidth(FilterDialog.FILTER_CHECKBOX_WIDTH);
        getColumnModel().getColumn(0).setResizable(false);

        TableColumn column = getColumnModel().getColumn(1);
        int width = FilterDialog.MIN_FILTER_CELL_WIDTH;
        for (int row = 0; row < getRowCount(); row++) {
            TableCellRenderer renderer = getCellRenderer(row, 1);
            Component comp = prepareRenderer(renderer, row, 1);
            width = Math.max(comp.getPreferredSize().width + 4, width);
            if (width > FilterDialog.MAX_FILTER_CELL_WIDTH) {
                width = FilterDialog.MAX_FILTER_CELL_WIDTH;
                break;
            }
        }
        column.setPreferredWidth(width);

        getColumnModel().getColumn(2).setPreferredWidth(FilterDialog.FILTER_COUNT_WIDTH);
        getColumnModel().getColumn(2).setResizable(false);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Passes false for selection and focus, so rows never show a highlight. The row is a view
        // index, so it is converted before the model's count is read.
        TableCellRenderer original = super.getCellRenderer(row, column);
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JComponent component = (JComponent) original.getTableCellRendererComponent(table, value, false, false, row, column);
                if (table.getRowCount() > 0) {
                    // Rows with a zero count are greyed out
                    if (table.getModel().getValueAt(table.convertRowIndexToModel(row), 2).equals(0)) {
                        component.setForeground(JBColor.GRAY);
                    } else {
                        component.setForeground(table.getForeground());
                    }
                }
                return component;
            }
        };
    }

    public void filter(String text) {
        // Keeps rows whose value contains a match for the text as a regular expression; empty text
        // keeps every row.
        sorter.setRowFilter(RowFilter.regexFilter(text, 1));
    }

    public void clearFilter() {
        sorter.setRowFilter(null);
    }

    public void clearSelectedRow() {
        // Walks every model row, including rows hidden by the search, and each write updates the
        // data table filter.
        for (int row = 0; row < getModel().getRowCount(); row++) {
            getModel().setValueAt(false, row, 0);
        }
    }

    private static class FilterTableModel extends DefaultTableModel {
        private final FilterDialog filterDialog;

        public FilterTableModel(Object[][] data, Object[] columnNames, FilterDialog filterDialog) {
            super(data, columnNames);
            this.filterDialog = filterDialog;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return switch (column) {
                case 1 -> String.class;
                case 2 -> Integer.class;
                // Boolean for column 0 makes JTable draw and edit it as a checkbox.
                default -> Boolean.class;
            };
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            super.setValueAt(aValue, row, column);
            String columnValue = (String) getValueAt(row, 1);
            filterDialog.filterDataTable(columnValue, (boolean) aValue);
        }
    }
}
