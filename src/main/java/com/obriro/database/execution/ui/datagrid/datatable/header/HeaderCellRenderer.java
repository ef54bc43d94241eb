package com.obriro.database.execution.ui.datagrid.datatable.header;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.icons.AllIcons;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;

/**
 * Header cell of the data table: column icon and name, the sort order (with its priority when several columns
 * are sorted) and, while column filtering is on, the filter button in the right 20 px
 * (see {@link DataTableHeader} clickInFilterZone).
 */
public class HeaderCellRenderer extends JPanel implements TableCellRenderer {
    private final JLabel name = new JLabel();
    private final JLabel filter = new JLabel();

    public HeaderCellRenderer() {
        super(new BorderLayout());
        add(name, BorderLayout.CENTER);
        add(filter, BorderLayout.EAST);
        filter.setPreferredSize(new Dimension(20, 16));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        String text = value == null ? "" : value.toString();
        name.setIcon(null);
        filter.setIcon(null);
        if (table != null) {
            setBackground(table.getTableHeader() == null ? table.getBackground() : table.getTableHeader().getBackground());
            int modelColumn = table.convertColumnIndexToModel(column);
            RowSorter<?> sorter = table.getRowSorter();
            List<? extends RowSorter.SortKey> keys = sorter == null ? List.of() : sorter.getSortKeys();
            for (int i = 0; i < keys.size(); i++) {
                RowSorter.SortKey key = keys.get(i);
                if (key.getColumn() == modelColumn && key.getSortOrder() != SortOrder.UNSORTED) {
                    text += (key.getSortOrder() == SortOrder.ASCENDING ? " \u2191" : " \u2193") + (keys.size() > 1 ? i + 1 : "");
                }
            }
            if (table instanceof DataTable dataTable) {
                name.setIcon(dataTable.getColumnIcon(column));
                if (dataTable.isColumnFilterEnabled()) {
                    filter.setIcon(AllIcons.General.Filter);
                    filter.setEnabled(!dataTable.getColumnFilters(modelColumn).isEmpty());
                }
            }
        }
        name.setText(text);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR),
                BorderFactory.createEmptyBorder(2, 4, 2, 0)));
        return this;
    }
}
