/*
 * Turns grid rows into SQL text with one INSERT statement per row. getConfigComponent builds a
 * target table field and a checkbox table of columns. doExport then keeps only the checked columns
 * in both the metadata and the row values, and picks the table name through fetchTagetTable. It
 * quotes column names through the dialect for the given Dbms and renders each value with its
 * column's converter. targetTable and includeColumnsTable are state set by the UI and read by
 * every export or preview, and fetchTagetTable writes its result back into targetTable.
 */
package com.obriro.database.execution.ui.datagrid.importexport.insertupdate;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataConverter;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.importexport.AdvancedExportImportSettings;
import com.obriro.database.execution.ui.datagrid.importexport.DataExporter;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportConfigListener;
import com.obriro.database.execution.ui.datagrid.importexport.ExportImportException;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.impl.DetectedByContentFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exports data to SQL Inserts.
 *
 */
public class SqlInsertExporter implements DataExporter {

    /**
     * Fallback name when the selected columns come from more than one table and no name was typed.
     */
    private static final String TABLE_NAME = "MY_TABLE";

    /**
     * Null before getConfigComponent; each export overwrites its text with the name actually used.
     */
    protected JTextField targetTable;
    /** The schema of the table the grid was opened from, for drivers that name none in the column metadata (PostgreSQL) */
    private @Nullable String tableSchema;
    /**
     * Each row pairs a ColumnMetaData in column 0 with an Export checkbox in column 1, in grid
     * column order; null when no metadata was given, which turns filtering off.
     */
    protected JTable includeColumnsTable;

    @Override
    public @NotNull String getName() {
        return "SQL Insert";
    }

    @Override
    public @NotNull JComponent getConfigComponent(@NotNull Project project, @Nullable ColumnMetaData[] columnsMetaData, @NotNull ExportImportConfigListener listener) {

        targetTable = new JTextField();
        targetTable.setColumns(16);
        // JTextField fires its action on Enter, so pressing Enter in the field asks the listener
        // to refresh.
        targetTable.addActionListener(e -> listener.onConfigChanged(null));

        return FormBuilder.createFormBuilder()
                .addLabeledComponent("Target table", targetTable)
                .addComponent(createIncludeColumnsTable(columnsMetaData, listener))
                .getPanel();
    }

    protected @NotNull
    JComponent createIncludeColumnsTable(@Nullable ColumnMetaData[] columnsMetaData, @NotNull ExportImportConfigListener listener) {

        if (columnsMetaData == null) {
            includeColumnsTable = null;
            return new JLabel("No columns metadata");
        }

        // Preserve old column metadata and selection in export
        Map<ColumnMetaData, Boolean> oldValues = new HashMap<>();
        // Checkbox states from the previous table are carried over by matching ColumnMetaData
        // keys, so rebuilding the UI keeps unchecked columns unchecked; columns not seen before
        // default to checked.
        if (includeColumnsTable != null) {
            for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
                var oldValue = (Boolean) includeColumnsTable.getValueAt(i, 1);
                oldValues.put((ColumnMetaData) includeColumnsTable.getValueAt(i, 0), oldValue);
            }
        }

        Object[][] data = new Object[columnsMetaData.length][2];

        for (int i = 0; i < columnsMetaData.length; i++) {
            var metaData = columnsMetaData[i];
            if (metaData == null) continue;
            data[i][0] = metaData;
            data[i][1] = oldValues.getOrDefault(metaData, Boolean.TRUE);
        }

        includeColumnsTable = new JTable(new DefaultTableModel(data, new String[]{"Column", "Export"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }

            public Class<?> getColumnClass(int columnIndex) {
                // Declaring Boolean makes JTable render and edit this column as a checkbox.
                if (columnIndex == 1) return Boolean.class;
                return ColumnMetaData.class;
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                super.setValueAt(aValue, row, column);
                // Each toggle notifies the listener so the preview follows the new selection.
                listener.onConfigChanged(null);
            }
        });

        includeColumnsTable.setBorder(null);

        includeColumnsTable.setColumnSelectionAllowed(true);
        includeColumnsTable.setRowSelectionAllowed(true);
        includeColumnsTable.setAutoCreateRowSorter(false);
        includeColumnsTable.setRowHeight(UIManager.getInt("List.rowHeight"));

        includeColumnsTable.setGridColor(DatabaseColors.BODRER_COLOR);
        includeColumnsTable.setBackground(DatabaseColors.DATATABLE_BACKGROUND);

        includeColumnsTable.getTableHeader().setReorderingAllowed(false);

        includeColumnsTable.setDefaultRenderer(ColumnMetaData.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row, int column) {

                if (value instanceof ColumnMetaData) {
                    // Shows the column name instead of the metadata object's toString.
                    value = ((ColumnMetaData) value).getColumnName();
                }

                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        JScrollPane scrollPanel = new JScrollPane();
        scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPanel.setViewportView(includeColumnsTable);
        scrollPanel.setColumnHeaderView(includeColumnsTable.getTableHeader());
        scrollPanel.setBackground(JBColor.background());
        // Width is fixed at 350, scaled for the screen, while the height keeps what the scroll
        // pane computed.
        scrollPanel.setPreferredSize(JBUI.size(350, (int) scrollPanel.getPreferredSize().getHeight()));
        scrollPanel.setBorder(BorderFactory.createEmptyBorder());

        return scrollPanel;
    }

    @Override
    public @NotNull Object doExport(@NotNull List<Object[]> data, @NotNull Dbms dbms, @NotNull ColumnMetaData[] columnsMetaData, @Nullable Map<String, Object> params) throws ExportImportException {

        // Filtering runs only when the checkbox table exists; otherwise all metadata and values
        // are exported as passed in.
        if (includeColumnsTable != null) {
            columnsMetaData = filterColumnsMetaData();
            // Both are filtered by the same checked indices, so value i still lines up with column
            // i; e.g. columns A, B, C with B unchecked turn row [1, 2, 3] into [1, 3] with
            // metadata [A, C].
            data = filterData(data);
        }

        if (columnsMetaData.length == 0) {
            throw new ExportImportException("No columns selected");
        }

        // Find or generate table name
        String target = fetchTagetTable(columnsMetaData);

        final StringBuilder sb = new StringBuilder();
        // escapeAndQuoteName applies the quoting rules of the dialect matching dbms to each column
        // name.
        var dialect = DatabaseDialect.EP.forDbms(dbms);

        // build insert statement per row
        for (var row : data) {

            // The target name is written as fetchTagetTable returns it, without the dialect
            // quoting applied to columns.
            sb.append("INSERT INTO ").append(target).append("(");

            // Loop bounds come from the row, so a row must hold no more values than
            // columnsMetaData has columns.
            for (int i = 0; i < row.length; i++) {
                sb.append(dialect.escapeAndQuoteName(columnsMetaData[i].getColumnName()));
                if (i < row.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(") VALUES (");

            for (int i = 0; i < row.length; i++) {
                final Object value = row[i];
                // A null value comes back as a null String, which StringBuilder appends as the
                // text null, read by SQL as NULL.
                sb.append(getSqlStringValue(value, columnsMetaData[i]));
                if (i < row.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append(");");
            sb.append("\n");

        }


        // An empty data list gives an empty string; one row [1, null] for columns ID and NAME of
        // table T gives INSERT INTO T(ID, NAME) VALUES (1, null); with names quoted as the dialect
        // requires.
        return sb.toString();
    }

    /**
     * Consulted by fetchTagetTable only when the first column's own schema name is empty.
     */
    public void setTableSchema(@Nullable String tableSchema) {
        this.tableSchema = tableSchema;
    }

    /**
     * The result depends on how many distinct table names the columns carry, with null counting as
     * one. With one table, typed text wins, else schema.table, taking the schema from the first
     * column or from tableSchema; e.g. an empty column schema, tableSchema public and table orders
     * give public.orders. With several tables, typed text wins, else MY_TABLE.
     */
    protected String fetchTagetTable(@NotNull ColumnMetaData @NotNull [] columnsMetaData) {

        String target = TABLE_NAME;

        // Fetch table name from column metadata and update text field
        String userTableName = targetTable == null ? null : targetTable.getText();
        final Set<String> tables = new HashSet<>();
        for (final ColumnMetaData columnsMetaDatum : columnsMetaData) {
            tables.add(columnsMetaDatum.getTableName());
        }
        if (tables.size() == 1) {
            if (userTableName != null && !userTableName.isEmpty()) {
                target = userTableName;
            } else {

                final String schema = StringUtil.isEmpty(columnsMetaData[0].getSchemaName()) ? tableSchema : columnsMetaData[0].getSchemaName();
                final String tableName = tables.iterator().next();
                if (schema != null && !schema.isEmpty()) {
                    target = schema + "." + tableName;
                } else {
                    target = tableName;
                }
            }
        } else if (userTableName != null && !userTableName.isEmpty()) {
            target = userTableName;
        }
        if (targetTable != null) { // update UI
            // Writing the result back means the next call sees it as typed text, so the chosen
            // name sticks for later exports and previews until the user edits it.
            targetTable.setText(target);
        }

        return target;
    }

    protected @NotNull List<Object[]> filterData(List<Object[]> data) {

        List<Object[]> filtered = new ArrayList<>();
        List<Integer> filteredIndexes = new ArrayList<>();
        // Table row i is taken to describe data column i, so the checked row indices select values
        // from each data row.
        for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
            if ((Boolean) includeColumnsTable.getValueAt(i, 1)) {
                filteredIndexes.add(i);
            }
        }
        for (var row : data) {
            List<Object> filteredRow = new ArrayList<>();
            for (int i : filteredIndexes) {
                filteredRow.add(row[i]);
            }
            filtered.add(filteredRow.toArray());
        }


        return filtered;
    }

    protected @NotNull ColumnMetaData[] filterColumnsMetaData() {

        List<ColumnMetaData> filtered = new ArrayList<>();
        // Returns the checked ColumnMetaData objects in table order, matching the value order
        // produced by filterData.
        for (int i = 0; i < includeColumnsTable.getRowCount(); i++) {
            if ((Boolean) includeColumnsTable.getValueAt(i, 1)) {
                filtered.add((ColumnMetaData) includeColumnsTable.getValueAt(i, 0));
            }
        }

        return filtered.toArray(new ColumnMetaData[0]);
    }

    @Override
    public @Nullable String getPreview(@NotNull List<Object[]> data, @NotNull Dbms dbms, @NotNull ColumnMetaData[] columnsMetaData) throws ExportImportException {
        // A preview is a full export of the given rows with no params, so it also updates the
        // target table field.
        return (String) doExport(data, dbms, columnsMetaData, null);

    }

    /**
     * Get the string representation of the value
     *
     * @param value          the value
     * @param columnMetaData meta data
     * @return SQL String value
     */
    protected <T> String getSqlStringValue(@Nullable T value, @NotNull ColumnMetaData columnMetaData) {

        if (value == null) return null;
        // Unchecked cast: the column's converter is taken to accept this value's type.
        var converter = (DataConverter<T>) columnMetaData.getConverter();
        try {
            return converter.toSqlString(value);
        } catch (DataConversionException e) {
            // A conversion failure puts the quoted literal 'NOT SUPPORTED' into the statement
            // instead of aborting the export.
            return "'NOT SUPPORTED'";
        }

    }

    public @NotNull FileType getPreviewFileType() {

        // Looks for a registered file type named SQL so the preview is shown as SQL, falling back
        // to content detection when none is registered.
        FileType[] allTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
        return Arrays.stream(allTypes)
                .filter(type -> type.getName().equals("SQL"))
                .findAny().orElse(DetectedByContentFileType.INSTANCE);
    }


    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public @Nullable AdvancedExportImportSettings getAdvancedSettings() {
        return null;
    }
}
