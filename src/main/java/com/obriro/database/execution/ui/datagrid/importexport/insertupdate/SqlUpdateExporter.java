/*
 * Lets the user pick, per column, whether it is written to the SET list ("Export") and whether it
 * goes into the WHERE clause ("Use as key"), then writes one UPDATE statement per data row.
 * createIncludeColumnsTable builds the checkbox table and stores it in the inherited
 * includeColumnsTable field, and doExport and the filter methods read their choices back from that
 * same table. The table must therefore exist before doExport runs. If it was never built, both
 * column lists stay empty and any non-empty data makes doExport throw "No columns to update".
 */
package com.obriro.database.execution.ui.datagrid.importexport.insertupdate;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlUpdateExporter extends SqlInsertExporter {

    @Override
    public @NotNull String getName() {
        return "SQL Update";
    }

    /**
     * A null metadata array also clears includeColumnsTable, so a later doExport runs without any
     * column choices.
     */
    @Override
    protected @NotNull JComponent createIncludeColumnsTable(@Nullable ColumnMetaData[] columnsMetaData, @NotNull ExportImportConfigListener listener) {

        if (columnsMetaData == null) {
            includeColumnsTable = null;
            return new JLabel("No columns metadata");
        }

        Object[][] data = new Object[columnsMetaData.length][3];
        // Ticks from a previous table are kept for columns that are still present, matched by
        // ColumnMetaData equality, so rebuilding the table does not reset the user's choices.
        Map<ColumnMetaData, Pair<Boolean, Boolean>> oldValues = new HashMap<>();
        if(includeColumnsTable != null) {
            for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
                Pair<Boolean, Boolean> oldPair = Pair.of((Boolean) includeColumnsTable.getValueAt(i, 1), (Boolean) includeColumnsTable.getValueAt(i, 2));
                oldValues.put((ColumnMetaData) includeColumnsTable.getValueAt(i, 0), oldPair);
            }
        }

        for (int i = 0; i < columnsMetaData.length; i++) {
            ColumnMetaData metaData = columnsMetaData[i];
            // A null entry leaves that row's three cells null, including both checkbox values.
            if (metaData == null) {
                continue;
            }
            data[i][0] = metaData;
            if(oldValues.containsKey(metaData)) {
                Pair<Boolean, Boolean> oldPair = oldValues.get(metaData);
                data[i][1] = oldPair.getLeft();
                data[i][2] = oldPair.getRight();
            } else {
                data[i][1] = true;
                data[i][2] = false;
            }
        }

        includeColumnsTable = new JTable(new DefaultTableModel(data, new String[]{"Column", "Export", "Use as key"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the two checkbox columns can be edited; the column cell is read-only.
                if(column == 1 || column == 2) {
                    return true;
                }
                return false;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Returning Boolean.class makes JTable draw and edit these cells as checkboxes.
                if(columnIndex == 1 || columnIndex == 2) {
                    return Boolean.class;
                }
                return ColumnMetaData.class;
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                // Each edit is stored first and then reported with onConfigChanged(null), so the
                // listener reads the new value.
                super.setValueAt(aValue, row, column);
                listener.onConfigChanged(null);
            }
        });
        includeColumnsTable.setBorder(null);
        includeColumnsTable.setColumnSelectionAllowed(true);
        includeColumnsTable.setRowSelectionAllowed(true);
        includeColumnsTable.setAutoCreateRowSorter(false);
        includeColumnsTable.setRowHeight(UIManager.getInt("List.rowHeight"));
        includeColumnsTable.setGridColor(
                DatabaseColors.BODRER_COLOR);
        includeColumnsTable.setBackground(
                DatabaseColors.DATATABLE_BACKGROUND);
        includeColumnsTable.getTableHeader().setReorderingAllowed(false);

        // Column cells hold ColumnMetaData objects; this renderer shows only the column name.
        includeColumnsTable.setDefaultRenderer(ColumnMetaData.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                if(value instanceof ColumnMetaData) {
                    value = ((ColumnMetaData) value).getColumnName();
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        JScrollPane scrollPanel = new JScrollPane();
        scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setViewportView(includeColumnsTable);
        // The header is set explicitly as the scroll pane's column header view.
        scrollPanel.setColumnHeaderView(includeColumnsTable.getTableHeader());
        scrollPanel.setBackground(JBColor.background());
        // Only the width is fixed, at 350 scaled units; the pane keeps its own preferred height.
        scrollPanel.setPreferredSize(JBUI.size(350,(int) scrollPanel.getPreferredSize().getHeight()));

        scrollPanel.setBorder(BorderFactory.createEmptyBorder());

        return scrollPanel;
    }

    @Override
    public @NotNull Object doExport(@NotNull List<Object[]> data, @NotNull Dbms dbms, @NotNull ColumnMetaData[] columnsMetaData, @Nullable Map<String, Object> params) throws ExportImportException {

        List<ColumnMetaData> primaryKeys = new ArrayList<>();
        List<ColumnMetaData> toExport = new ArrayList<>();

        // Without a table, the full metadata and data are used, but no column is a key or
        // exported.
        if(includeColumnsTable != null) {
            primaryKeys = fetchPrimaryKeys();
            toExport = fetchToExport();

            // The metadata is swapped for the filtered list, so that index i of each filtered row
            // lines up with columnsMetaData[i] in the loop below.
            columnsMetaData = filterColumnsMetaData();
            data = filterData(data);
        }

        String target = fetchTagetTable(columnsMetaData);


        StringBuilder all = new StringBuilder();

        DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dbms);

        for (Object[] row : data) {
            StringBuilder query = new StringBuilder();
            // For a row where column id is ticked as a key and name as exported, the result has
            // the shape UPDATE <target> SET <name> = <value> WHERE <id> = <value>; followed by a
            // newline.
            query.append("UPDATE ").append(target).append(" SET ");
            StringBuilder where = new StringBuilder();
            StringBuilder set = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                ColumnMetaData metaData = columnsMetaData[i];
                Object value = row[i];
                // getSqlStringValue is called once per value and its result is shared by the WHERE
                // and SET parts. A column ticked in both boxes appears in both.
                String strValue = getSqlStringValue(value, metaData);
                if (primaryKeys.contains(metaData)) {
                    if (!where.isEmpty()) {
                        where.append(" AND ");
                    }
                    where.append(dialect.escapeAndQuoteName(metaData.getColumnName()));
                    // A null key value becomes IS NULL, because "= NULL" matches no row in SQL.
                    if(strValue == null) {
                        where.append(" IS NULL");
                    } else {
                        where.append(" = ").append(strValue);
                    }
                }
                if (toExport.contains(metaData)) {
                    if (!set.isEmpty()) {
                        set.append(", ");
                    }
                    // A null strValue is appended by StringBuilder as the text null.
                    set.append(dialect.escapeAndQuoteName(metaData.getColumnName())).append(" = ").append(strValue);
                }
            }

            // Each statement needs at least one exported column. Rows are checked in turn, so
            // nothing is returned once any row fails.
            if(set.isEmpty()) {
                throw new ExportImportException("No columns to update");
            }

            query.append(set);
            // With no key columns the statement gets WHERE 1 = 0, which matches no rows instead of
            // updating the whole table.
            if(where.isEmpty()) {
                query.append(" WHERE 1 = 0");
            } else {
                query.append(" WHERE ").append(where);
            }
            query.append(";\n");

            all.append(query);
        }

        return all.toString();
    }

    @Override
    protected @NotNull ColumnMetaData[] filterColumnsMetaData() {
        List<ColumnMetaData> filtered = new ArrayList<>();
        for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
            if((Boolean) includeColumnsTable.getValueAt(i, 1) || (Boolean) includeColumnsTable.getValueAt(i, 2)) {
                filtered.add((ColumnMetaData) includeColumnsTable.getValueAt(i, 0));
            }
        }
        return filtered.toArray(new ColumnMetaData[0]);
    }

    @Override
    protected @NotNull List<Object[]> filterData(List<Object[]> data) {
        List<Object[]> filtered = new ArrayList<>();
        List<Integer> filteredIndexes = new ArrayList<>();
        for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
            if((Boolean) includeColumnsTable.getValueAt(i, 1) || (Boolean) includeColumnsTable.getValueAt(i, 2)) {
                filteredIndexes.add(i);
            }
        }
        for (Object[] row : data) {
            List<Object> filteredRow = new ArrayList<>();
            for(int i : filteredIndexes) {
                filteredRow.add(row[i]);
            }
            filtered.add(filteredRow.toArray());
        }
        return filtered;
    }

    /**
     * Lists the columns whose "Use as key" box is ticked, in table order.
     */
    private List<ColumnMetaData> fetchPrimaryKeys() {
        List<ColumnMetaData> primaryKeys = new ArrayList<>();
        for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
            if((Boolean) includeColumnsTable.getValueAt(i, 2)) {
                ColumnMetaData metaData = (ColumnMetaData) includeColumnsTable.getValueAt(i, 0);
                primaryKeys.add(metaData);
            }
        }
        return primaryKeys;
    }

    /**
     * Lists the columns whose "Export" box is ticked, in table order.
     */
    private List<ColumnMetaData> fetchToExport() {
        List<ColumnMetaData> toExport = new ArrayList<>();
        for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
            if((Boolean) includeColumnsTable.getValueAt(i, 1)) {
                ColumnMetaData metaData = (ColumnMetaData) includeColumnsTable.getValueAt(i, 0);
                toExport.add(metaData);
            }
        }
        return toExport;
    }


}
