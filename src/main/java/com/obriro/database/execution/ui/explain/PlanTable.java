/*
 * Renders a plan tree model as a tree table, with the tree in column 0 and plain label cells in
 * the other columns. The constructor sets fixed-height rows and manual column sizing, then builds
 * one shared renderer for the non-tree columns. It expands every node before sizing columns from
 * header and cell content, so widths match the fully expanded tree. Without analyze, columns 6 to
 * 8 are collapsed to zero width rather than removed, and column 9 gets an expandable viewer as its
 * editor.
 */
package com.obriro.database.execution.ui.explain;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.cells.ExpandableCellViewer;
import com.intellij.ui.treeStructure.treetable.TreeTable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

public class PlanTable extends TreeTable {
    /**
     * Cap in pixels on the width taken from cell content; the header width can still go past it.
     */
    private final static int maxColumnWidth = 300;
    private final DefaultTableCellRenderer cellRenderer;

    public PlanTable(PlanTableModel treeModel, boolean analyze) {
        super(treeModel);
        setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        setRootVisible(true);
        setColumnSelectionAllowed(true);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setBorder(BorderFactory.createEmptyBorder());
        setRowHeight(DataTable.ROW_HEIGHT);
        setExpandableItemsEnabled(false);
        getTree().setTreeTableTreeBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, JBUI.CurrentTheme.Editor.BORDER_COLOR));


        // One renderer instance is reused for every non-tree cell, and getCellRenderer sends
        // column 0 to the tree renderer instead.
        cellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                var component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (component instanceof JLabel label) {
                    if (value instanceof Number) {
                        label.setHorizontalAlignment(SwingConstants.RIGHT);
                    } else {
                        label.setHorizontalAlignment(SwingConstants.LEFT);
                    }

                    // Each cell gets bottom and right grid lines, plus a left line only in column
                    // 1 to separate it from the tree column, and 4 pixels of padding on each side.
                    var compoundBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, column == 1 ? 1 : 0, 1, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR),
                            BorderFactory.createEmptyBorder(0, 4, 0, 4));

                    label.setBorder(compoundBorder);
                }

                return component;
            }
        };

        // Expansion must come before resizeColumnWidth, because sizing measures only the rows
        // currently shown.
        TreeUtil.expandAll(getTree());
        resizeColumnWidth();

        if (!analyze) {
            // All four width settings are zeroed so the column cannot be dragged back into view;
            // the columns stay in the model.
            for (Integer hiddenColumn : List.of(6, 7, 8)) {
                getColumnModel().getColumn(hiddenColumn).setMinWidth(0);
                getColumnModel().getColumn(hiddenColumn).setMaxWidth(0);
                getColumnModel().getColumn(hiddenColumn).setPreferredWidth(0);
                getColumnModel().getColumn(hiddenColumn).setWidth(0);
            }
        }

        var cellEditor = new ExpandableCellViewer();
        // The fixed index requires the model to have at least ten columns.
        getColumnModel().getColumn(9).setCellEditor(cellEditor);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return column == 0 ? super.getCellRenderer(row, column) : cellRenderer;
    }

    public void resizeColumnWidth() {
        for (int colIndex = 0; colIndex < getColumnCount(); colIndex++) {
            TableColumn column = getColumnModel().getColumn(colIndex);
            setColumnWidth(column, colIndex);
            if (colIndex == 0) {
                // The tree column gets 50 extra pixels on top of its measured width.
                column.setPreferredWidth(column.getPreferredWidth() + 50);
            }
        }
    }

    /**
     * Width is the header width plus 10, or the widest rendered cell plus 5 if that is larger,
     * with content capped at 300. For example, a header of 60 gives 70, and cells of 120 and 310
     * give 125 and then 300 after the cap, so the column gets 300. With no rows, contentWidth
     * stays -1 and the header width is used.
     */
    private void setColumnWidth(@NotNull TableColumn column, int colIndex) {
        TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
        Object header = column.getHeaderValue();
        Component component = renderer.getTableCellRendererComponent(this, header, false, false, -1, colIndex);
        int headerWidth = component.getPreferredSize().width + 10;
        int contentWidth = -1;

        for (int row = 0; row < getRowCount(); row++) {
            var cellRenderer = getCellRenderer(row, colIndex);
            Component c = prepareRenderer(cellRenderer, row, colIndex);
            int currentRowContentWidth = c.getPreferredSize().width + 5;
            contentWidth = Math.max(contentWidth, currentRowContentWidth);
            // Scanning stops once the cap is reached, since no later row can raise the width.
            if (contentWidth >= maxColumnWidth) {
                contentWidth = maxColumnWidth;
                break;
            }
        }

        if (contentWidth == -1) {
            column.setPreferredWidth(headerWidth);
        } else {
            column.setPreferredWidth(Math.max(headerWidth, contentWidth));
        }
    }
}
