/*
 * Shows a non-modal popup listing the distinct values of one model column among the rows the data
 * table currently shows, each with a count and a checkbox. Ticking a box passes through
 * FilterTable's model to filterDataTable, which applies the filter to the data table at once. When
 * the window loses focus, the current filter is compared with the snapshot taken at construction.
 * If they differ, one SetColumnFilterCommand holding both is stored, and then the dialog closes.
 * The OK button, labelled Clear, unticks every value and is enabled only while the column has a
 * filter.
 */
package com.obriro.database.execution.ui.datagrid.datatable.header;

import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterDialog extends DialogWrapper {
    public static final int FILTER_COUNT_WIDTH = 60; // Count column width
    public static final int FILTER_CHECKBOX_WIDTH = 25; // Checkbox width
    public static final int MAX_FILTER_CELL_WIDTH = 300;
    public static final int MIN_FILTER_CELL_WIDTH = 90;
    public static final int MAX_DIALOG_HEIGHT = 350;
    public static final int MACOS_DIALOG_HEIGHT_PADDING = 40;
    /**
     * Extra height added to the list height when the dialog is sized.
     */
    public static final int DIALOG_PADDING = 180;

    private final DataTable dataTable;
    private final int column;
    private final boolean isMacOs;

    private FilterTable filterTable;

    /**
     * A copy of the column's filter taken at construction; onWindowClose compares against it and
     * sends it as the previous state.
     */
    private final Set<String> initialFilter;

    protected FilterDialog(DataTable table, int modelColumn, int x, int y) {
        super(table.getProject());
        dataTable = table;
        column = modelColumn;
        initialFilter = new HashSet<>(dataTable.getColumnFilters(column));
        isMacOs = System.getProperty("os.name").toLowerCase().startsWith("mac os x");

        setLocation(x, y);
        setUndecorated(true);
        setModal(false);
        setOKButtonText("Clear");
        setCancelButtonText("Close");
        setResizable(true);
        // Clear is enabled only if the column already has a filter when the dialog opens.
        setOKActionEnabled(!initialFilter.isEmpty());

        // init() calls createCenterPanel, so every field it reads must be assigned above this
        // line.
        init();
        // With no default button, Enter in the search field does not also press a dialog button.
        getRootPane().setDefaultButton(null);

        getWindow().addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
            }

            // Losing focus both records the filter change and closes the dialog, so clicking
            // outside it ends the edit.
            @Override
            public void windowLostFocus(WindowEvent e) {
                onWindowClose();
                close(OK_EXIT_CODE);
            }
        });
    }

    /**
     * Creates central panel for dialog
     */
    @Override
    protected @Nullable JComponent createCenterPanel() {
        String columnName = dataTable.getModel().getColumnName(column);

        JPanel jPanel = new JPanel();
        jPanel.setBorder(null);
        jPanel.setLayout(new BorderLayout());

        JLabel localFor = getLabelFotTitle("Local filter for");
        JLabel columnFor = getLabelFotTitle("'" + columnName + "'");
        columnFor.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
        titlePanel.add(localFor);
        titlePanel.add(columnFor);
        jPanel.add(titlePanel, BorderLayout.NORTH);

        // Collects the model indices of the rows visible in the data table, so counts cover only
        // rows that survive its current filters.
        List<Integer> viewedRows = new ArrayList<>();
        for (int i = 0; i < dataTable.getRowCount(); i++) {
            viewedRows.add(dataTable.convertRowIndexToModel(i));
        }
        Map<String, Integer> columnFilterMap = dataTable.getColumnFilterValues(column, viewedRows);
        Object[][] filterData = convertMapToArray(columnFilterMap, initialFilter);

        // With no values, filterTable stays null, which doOKAction checks for.
        if (filterData.length == 0) {
            jPanel.add(new JLabel("No values for filter", JLabel.CENTER), BorderLayout.CENTER);
            setOKActionEnabled(false);
            return jPanel;
        }

        filterTable = new FilterTable(filterData, new Object[]{"", "Value", "Count"}, this);
        JScrollPane scrollPane = new JBScrollPane(filterTable, JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JBScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(getSearchTextField(filterTable), BorderLayout.NORTH);
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        jPanel.add(tablePanel, BorderLayout.CENTER);

        // The dialog width is the fitted value column plus the fixed checkbox and count columns.
        int tableWidth = filterTable.getColumnModel().getColumn(1).getPreferredWidth() + FILTER_CHECKBOX_WIDTH + FILTER_COUNT_WIDTH;
        // Example: at a row height of 20, 10 rows give 200; 30 rows would give 600, capped to 350.
        int tableHeight = Math.min(MAX_DIALOG_HEIGHT, filterTable.getRowCount() * (UIManager.getInt("List.rowHeight")));

        // Example: a value column 150 wide gives 150+25+60+40 = 275 wide, and 10 rows give 200+180
        // = 380 high, or 420 on macOS.
        setSize(tableWidth + MACOS_DIALOG_HEIGHT_PADDING, tableHeight + DIALOG_PADDING + (isMacOs ? MACOS_DIALOG_HEIGHT_PADDING : 0));

        return jPanel;
    }

    private @NotNull JLabel getLabelFotTitle(String columnName) {
        JLabel jLabel = new JLabel(columnName);
        jLabel.setBorder(null);
        jLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        jLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Font font = jLabel.getFont();
        font = font.deriveFont(Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD));
        jLabel.setFont(font);
        return jLabel;
    }

    @Override
    protected void doOKAction() {
        if (filterTable == null) {
            return;
        }
        filterTable.clearFilter();
        filterTable.clearSelectedRow();
    }

    public void onWindowClose() {
        Set<String> columnFilters = dataTable.getColumnFilters(column);
        // Nothing is stored when the values ticked and unticked leave the same set as at opening.
        if (!initialFilter.equals(columnFilters)) {
            dataTable.getCommandExecutor().storeCommand(new SetColumnFilterCommand(dataTable, column, columnFilters, initialFilter));
        }
    }

    /**
     * Builds rows of {ticked, value, count}. Values already filtered come first, and any no longer
     * among the counted values are dropped; the rest follow by descending count. Example: map
     * {a:5, b:2, c:7} with selection {b, z} gives [true,b,2], [false,c,7], [false,a,5].
     */
    private Object[][] convertMapToArray(@NotNull Map<String, Integer> map, @NotNull Set<String> selectedValues) {
        List<Object[]> rows = new ArrayList<>();

        if (!selectedValues.isEmpty()) {
            selectedValues.forEach(value -> {
                Integer count = map.get(value);
                if (count != null) {
                    rows.add(new Object[]{true, value, count});
                }
            });
        }

        map.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .forEach(entry -> {
                    String k = entry.getKey();
                    Integer v = entry.getValue();
                    if (!selectedValues.contains(k)) {
                        rows.add(new Object[]{false, k, v});
                    }
                });

        return rows.toArray(Object[][]::new);

    }

    private static @NotNull SearchTextField getSearchTextField(FilterTable filterTable) {
        // Pressing Enter narrows the list by the typed text; clearing the field shows all rows
        // again.
        final SearchTextField searchTextField = new SearchTextField(true) {
            @Override
            protected void onFieldCleared() {
                filterTable.clearFilter();
            }
        };

        searchTextField.addKeyboardListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    filterTable.filter(searchTextField.getText());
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

    /**
     * Called for each checkbox change; it applies the filter to the data table and enables Clear
     * only while some filter remains.
     */
    public void filterDataTable(String value, boolean filter) {
        dataTable.filterColumn(column, value, filter);
        Set<String> currentFilter = dataTable.getColumnFilters(column);
        setOKActionEnabled(!currentFilter.isEmpty());
    }

    /**
     * The model column index, which the header uses to tell whether a click targets the dialog
     * already open.
     */
    public int getColumn() {
        return column;
    }
}
