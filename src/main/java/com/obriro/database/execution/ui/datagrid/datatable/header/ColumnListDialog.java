/*
 * Shows a modal list of every model column with its name, type and a visibility checkbox.
 * createCenterPanel records the starting visibility in initVisible and builds a sortable table
 * that can be filtered by regex. Ticking a checkbox runs a SetColumnVisibleCommand at once and
 * keeps the latest one per row in mergedCommands. Clicking a name or pressing Enter scrolls the
 * DataTable to that column, if it is visible, and closes the dialog through doOKAction. Closing
 * with the Close button runs doCancelAction, which stores only the net visibility changes as one
 * CompoundCommand with the table's command executor.
 */
package com.obriro.database.execution.ui.datagrid.datatable.header;

import com.obriro.database.execution.ui.datagrid.comands.CompoundCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnVisibleCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution2.ColumnMetaData;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ArrayUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnListDialog extends DialogWrapper {

    /**
     * Preferred pixel widths of the two list columns; they also set the dialog width in
     * createColumnsTable.
     */
    private static final int COLUMN_NAME_WIDTH = 300;
    private static final int COLUMN_VISIBLE_WIDTH = 100;
    /**
     * Caps the height of the table part of the dialog, whatever the number of columns.
     */
    private static final int MAX_DIALOG_HEIGHT = 900;

    private final DataTableModel model;
    private final ColumnMetaData[] metaData;
    private final DataTable dataTable;
    /**
     * Assigned in createColumnsTable and used by the search field, which createCenterPanel builds
     * afterwards.
     */
    private TableRowSorter<DefaultTableModel> sorter;

    /**
     * Keyed by model row. Toggling a row again replaces its command but keeps the row's first
     * insertion position in iteration order.
     */
    private final Map<Integer, SetColumnVisibleCommand> mergedCommands = new LinkedHashMap<>();

    /**
     * Visibility of each model column when the dialog opened, indexed by model index;
     * doCancelAction compares against it.
     */
    private boolean[] initVisible;

    public ColumnListDialog(@NotNull Project project, @NotNull DataTable table) {
        super(project);
        dataTable = table;
        model = table.getModel();
        metaData = model.getMetaData();
        setModal(true);
        setTitle("Columns List");
        setCancelButtonText("Close");
        setResizable(false);
        // Must come last, because building the centre panel reads metaData and dataTable, which
        // are assigned above.
        init();
    }

    @Override
    protected Action @NotNull [] createActions() {
        // Only a Close (cancel) button is offered; the OK path is reached only through
        // scrollToColumn.
        return new Action[]{
                getCancelAction()
        };
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        Object[][] data = new Object[metaData.length][2];
        initVisible = new boolean[data.length];
        for (int i = 0; i < metaData.length; i++) {
            // Row i describes model column i: column 0 holds the ColumnMetaData itself and column
            // 1 a Boolean for the checkbox.
            data[i][0] = metaData[i];
            data[i][1] = isColumnVisible(i);
            initVisible[i] = (Boolean) data[i][1];
        }
        JTable table = createColumnsTable(data);
        JBScrollPane scrollPane = new JBScrollPane(table,
                JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JBScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(getSearchTextField(), BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    @NotNull
    private JTable createColumnsTable(Object[][] data) {
        var tableModel = createColumnTableModel(data);
        var table = new JTable(tableModel);
        table.getTableHeader().setBorder(BorderFactory.createEmptyBorder());
        table.getTableHeader().setReorderingAllowed(false);
        table.setBorder(null);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The same List.rowHeight value is used below to size the dialog, so the height estimate
        // matches the real rows.
        table.setRowHeight(UIManager.getInt("List.rowHeight"));
        table.setFillsViewportHeight(false);
        table.setShowGrid(false);
        table.setRowSorter(
                sorter = new TableRowSorter<>(tableModel));
        // The regex filter then matches the displayed "name (type)" text in column 0, while the
        // Visible column converts to an empty string.
        sorter.setStringConverter(new TableStringConverter() {
            @Override
            public String toString(TableModel model, int row, int column) {
                if (column == 0) {
                    ColumnMetaData meta = (ColumnMetaData) model.getValueAt(row, column);
                    return getStringFromMeta(meta);
                }
                return "";
            }
        });
        // Sorting by the first column orders by name only; the type name does not affect the
        // order.
        sorter.setComparator(0, Comparator.comparing(ColumnMetaData::getColumnName));
        table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row, int column) {
                if (value instanceof ColumnMetaData) {
                    ColumnMetaData columnMetaData = (ColumnMetaData) value;
                    value = getStringFromMeta(columnMetaData);
                    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                            row, column);
                    // The label is reused for every row, so the icon is cleared before a row with
                    // filters sets a new one.
                    label.setIcon(null);
                    if (dataTable.isColumnFilterEnabled()) {
                        // The view row is converted to a model row because sorting and filtering
                        // reorder rows; the model row equals the DataTable's model column index.
                        Set<String> columnFilters = dataTable.getColumnFilters(table.convertRowIndexToModel(row));
                        boolean hasFilters = !columnFilters.isEmpty();
                        if (hasFilters) {
                            LayeredIcon layeredIcon = new LayeredIcon(2);
                            layeredIcon.setIcon(AllIcons.General.Filter, 0);
                            layeredIcon.setIcon(AllIcons.Nodes.DoneMark, 1);
                            label.setHorizontalTextPosition(SwingConstants.LEFT);
                            label.setIcon(layeredIcon);
                        }
                    }
                    return label;
                } else {
                    // Any value other than ColumnMetaData is drawn without selection or focus
                    // highlight and without a border.
                    JComponent visibleCheckBox = (JComponent) super.getTableCellRendererComponent(table, value, false,
                            false, row, column);
                    visibleCheckBox.setBorder(BorderFactory.createEmptyBorder());
                    return visibleCheckBox;
                }
            }
        });
        table.getColumnModel().getColumn(0).setPreferredWidth(COLUMN_NAME_WIDTH);
        table.getColumnModel().getColumn(1).setPreferredWidth(COLUMN_VISIBLE_WIDTH);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint gives a view row, and scrollToColumn reads through table.getValueAt,
                // which takes view indices, so no conversion is needed.
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                if (col == 0 && row >= 0) scrollToColumn(row, table);
            }
        });
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // keyTyped gets the Enter key as the character '\n', which equals VK_ENTER.
                if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                    int selectedRow = table.getSelectionModel().getLeadSelectionIndex();
                    if (selectedRow >= 0) scrollToColumn(selectedRow, table);
                }
            }
        });
        int tableWidth = COLUMN_NAME_WIDTH + COLUMN_VISIBLE_WIDTH + 30;
        // Example with a row height of 20: 10 columns give 200 + 180 = 380 pixels; 100 columns
        // give 2000, capped to 900, so 1080.
        int tableHeight = Math.min(MAX_DIALOG_HEIGHT, data.length * UIManager.getInt("List.rowHeight"));
        setSize(tableWidth, tableHeight + 180);
        return table;
    }

    private void scrollToColumn(int row, JTable table) {
        Boolean visible = (Boolean) table.getValueAt(row, 1);
        // Hidden columns cannot be scrolled to, so the click is ignored and the dialog stays open.
        if (!visible) {
            return;
        }
        ColumnMetaData meta = (ColumnMetaData) table.getValueAt(row, 0);
        // Finds the model index of the clicked metadata in the model's array, then closes the
        // dialog with OK after scrolling.
        int colIndex = ArrayUtil.indexOf(metaData, meta);
        dataTable.scrollToColumn(colIndex);
        doOKAction();
    }

    @NotNull
    private static String getStringFromMeta(ColumnMetaData columnMetaData) {
        // Produces text such as "id (INTEGER)", or just "id" when the type name is null.
        return columnMetaData.getColumnName() + (columnMetaData.getColumnTypeName() != null
                ? " (" + columnMetaData.getColumnTypeName() + ")" : "");
    }

    @NotNull
    private DefaultTableModel createColumnTableModel(Object[][] data) {
        return new DefaultTableModel(data, new String[]{"Column name", "Visible"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }

            @Override
            public Class<?> getColumnClass(final int columnIndex) {
                // Declaring Boolean for column 1 makes JTable use its checkbox renderer and
                // editor.
                return columnIndex == 0 ? ColumnMetaData.class : Boolean.class;
            }

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                if (data.length == 0 || data[0].length < 1) return;
                boolean visible = (boolean) aValue;
                // Refuses to uncheck when the DataTable reports its last visible column, so at
                // least one column stays shown; the checkbox keeps its old value because super is
                // not called.
                if (!visible && dataTable.isLastColumnVisible()) return;
                SetColumnVisibleCommand visibleCommand =
                        new SetColumnVisibleCommand(dataTable, row, visible);
                // The command runs at once so the grid updates live. It is kept for
                // doCancelAction, and only then is the checkbox value stored. JTable passes a
                // model row here.
                visibleCommand.execute();
                mergedCommands.put(row, visibleCommand);
                super.setValueAt(aValue, row, column);
            }
        };
    }

    @Override
    public void doCancelAction() {
        CompoundCommand<SetColumnVisibleCommand> compoundCommand =
                new CompoundCommand<>(dataTable.getModel());
        for (SetColumnVisibleCommand command : mergedCommands.values()) {
            int modelIndex = command.getModelIndex();
            boolean visible = command.getVisible();
            // Only net changes are kept: a column hidden and then shown again has a final command
            // with visible true, which equals initVisible, so it is left out.
            if (initVisible[modelIndex] != visible) {
                compoundCommand.addCommand(command);
            }
        }
        if (compoundCommand.isNotEmpty()) {
            // The commands already ran in setValueAt; the compound goes to the executor only when
            // it holds at least one change.
            dataTable.getCommandExecutor().storeCommand(compoundCommand);
        }
        super.doCancelAction();
    }

    @NotNull
    private SearchTextField getSearchTextField() {
        SearchTextField searchTextField = new SearchTextField(true) {
            @Override
            protected void onFieldCleared() {
                // Clearing the field removes the filter, so all rows show again.
                sorter.setRowFilter(null);
            }
        };
        searchTextField.addKeyboardListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The filter applies only on Enter, not on each keystroke. The text is a
                    // regular expression matched anywhere in the row text, so "id" keeps both "id"
                    // and "user_id".
                    sorter.setRowFilter(RowFilter.regexFilter(searchTextField.getText()));
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {

            }
        });
        searchTextField.setFocusable(false);
        searchTextField.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return searchTextField;
    }

    private boolean isColumnVisible(int modelIndex) {
        // The column model is in view order, so the model index is converted first. A column
        // counts as hidden when its width or its maximum width is zero.
        int columnIndex = dataTable.convertColumnIndexToView(modelIndex);
        TableColumn column = dataTable.getColumnModel().getColumn(columnIndex);
        return column.getWidth() > 0 && column.getMaxWidth() > 0;
    }
}
