/*
 * Adds three behaviours to a data table's column header: mouse clicks, sorting and tracking of
 * column drags. A right click near a column border fits that column's width to its content, and a
 * right click anywhere else opens the header popup menu. A left click in the right-hand strip of a
 * cell opens or closes a FilterDialog when column filtering is on; otherwise the click moves the
 * column one step through its sort order. The nested ColumnModelListener records where a drag
 * started and where it ended. On mouse release the header stores one ColumnMovedCommand for the
 * whole drag, then clears the listener for the next drag.
 */
package com.obriro.database.execution.ui.datagrid.datatable.header;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.PopupBuilder;
import com.obriro.database.execution.ui.datagrid.comands.table.ColumnMovedCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SortColumnCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.Nullable;

public class DataTableHeader extends JTableHeader {
    /**
     * Lower and upper bounds, in pixels, for the width that resizeColumnWidth gives a column.
     */
    public static final int MIN_CELL_WIDTH = 20;
    public static final int MAX_CELL_WIDTH = 800;

    private final DataTable table;
    private final ColumnModelListener columnModelListener;
    /**
     * The dialog opened last; clicking the filter zone of the same model column again closes it
     * instead of opening a second one.
     */
    private FilterDialog filterDialog;
    /**
     * Guards against a nested updateUI call; while the renderer tree is being refreshed, a nested
     * call returns at once.
     */
    private boolean updateInProgress;

    public DataTableHeader(TableColumnModel columnModel, DataTable dataTable) {
        super(columnModel);
        table = dataTable;
        columnModelListener = new ColumnModelListener();
        setDefaultRenderer(new HeaderCellRenderer());
        setBorder(null);

        // The listener goes on the model passed in, so only drags within that model are recorded
        // for the mouse-release handler.
        columnModel.addColumnModelListener(columnModelListener);

        setUI(new BasicTableHeaderUI() {
            @Override
            protected MouseInputListener createMouseInputListener() {
                return new MouseInputHandler() {
                    @Override
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        Point p = e.getPoint();

                        //Column Resize or popup menu
                        if (e.getButton() == 3) {
                            // The resize zone is the 5 pixels inside either edge of a header cell,
                            // as computed by clickInResizeZone.
                            if (clickInResizeZone(p)) {
                                resizeColumnWidth(p);
                            } else {
                                int column = columnAtPoint(p);
                                PopupBuilder.createTableHeaderPopupMenu(table, column).show(table.getTableHeader(), e.getX(), e.getY());
                            }
                        }
                        //Column Sorting and Filter
                        if (e.getButton() == 1) {
                            // With filtering off, the whole cell, including its right strip, sorts
                            // the column.
                            if (table.isColumnFilterEnabled() && clickInFilterZone(p)) {
                                onFilterButtonClick(e);
                            } else {
                                onSortColumn(e);
                            }
                        }
                    }

                    @Override
                    public void mouseReleased(java.awt.event.MouseEvent e) {
                        // Calls the superclass first so the drag finishes and its columnMoved
                        // events arrive before the indices are read.
                        super.mouseReleased(e);

                        int fromIndex = columnModelListener.getFromIndex();
                        int toIndex = columnModelListener.getToIndex();

                        // A click with no drag leaves both indices at -1. A drag that ends where
                        // it began gives equal indices, so nothing is stored. Example: dragging a
                        // column from 1 past 2 to 3 fires moves 1→2 and 2→3, which record from=1
                        // and to=3, so one command is stored.
                        if (fromIndex != -1 && toIndex != -1 && fromIndex != toIndex) {
                            table.getCommandExecutor().storeCommand(new ColumnMovedCommand(table, fromIndex, toIndex));
                        }

                        // Clears the indices, so each release counts only the drag that just
                        // ended.
                        columnModelListener.reset();
                        table.requestFocus();
                    }
                };
            }
        });
    }

    private void onSortColumn(java.awt.event.MouseEvent e) {
        table.getTableHeader().setEnabled(true);
        int columnIndex = table.getTableHeader().columnAtPoint(e.getPoint());
        // Sort keys refer to model columns, so the view index under the mouse is converted before
        // the keys are searched.
        int originalIndex = table.convertColumnIndexToModel(columnIndex);
        if (columnIndex < 0) {
            return;
        }

        List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();
        RowSorter.SortKey currentSortKey = sortKeys.stream()
                .filter(k -> k.getColumn() == originalIndex)
                .findFirst()
                .orElse(null);

        // indexOf is -1 when the column has no sort key yet; the command receives the key's
        // position along with its replacement.
        int indexOf = sortKeys.indexOf(currentSortKey);
        // A null result means the column's sort is removed.
        RowSorter.SortKey newSortKey = getNextSortKey(currentSortKey, originalIndex);

        new SortColumnCommand(table, newSortKey, originalIndex, indexOf).run();
    }


    @Override
    public void updateUI() {
        if (updateInProgress) {
            return;
        }

        updateInProgress = true;
        try {
            TableCellRenderer renderer = getDefaultRenderer();
            if (renderer instanceof Component) {
                SwingUtilities.updateComponentTreeUI((Component) renderer);
            }
        } finally {
            updateInProgress = false;
        }
    }

    private void onFilterButtonClick(java.awt.event.MouseEvent e) {
        Point p = e.getPoint();
        int column = columnAtPoint(p);
        if (column == -1) {
            return;
        }
        int modelColumn = table.convertColumnIndexToModel(column);

        // Clicking the filter button of the column whose dialog is open closes that dialog with
        // the OK code and forgets it.
        if (filterDialog != null && filterDialog.getColumn() == modelColumn) {
            filterDialog.close(DialogWrapper.OK_EXIT_CODE);
            filterDialog = null;
            return;
        }

        int screenX = (int) e.getLocationOnScreen().getX();
        int screenY = (int) e.getLocationOnScreen().getY();
        Rectangle r = getHeaderRect(column);

        // Places the dialog's top-left corner at the cell's top-right corner in screen
        // coordinates. Example: a cell spans x 100..200 and y 0..24, and a click at (190,10) sits
        // at screen (1190,510). Then deltaX=10 and deltaY=10, giving (1200,500), and (1201,501)
        // after the +1 below.
        int deltaY = (int) (p.getY() - r.getY());
        int deltaX = (int) (r.getX() + r.getWidth() - p.getX());

        int popupX = screenX + deltaX;
        int popupY = screenY - deltaY;

        filterDialog = new FilterDialog(table, modelColumn, popupX + 1, popupY + 1);
        filterDialog.show();
    }

    /**
     * Fits the width of the column whose border was clicked, measuring every row. It starts at
     * MIN_CELL_WIDTH, takes the widest rendered cell plus 1, and stops scanning once
     * MAX_CELL_WIDTH is passed. An empty table gets 20.
     */
    private void resizeColumnWidth(Point p) {
        int colIndex = columnAtPoint(p);
        Rectangle r = getHeaderRect(colIndex);
        r.grow(-5, 0); // Ignore column borders
        int midPoint = r.x + r.width / 2;
        // A click in the left half of the cell targets the left neighbour's right border. Example:
        // a cell at 100..200 shrinks to 105..195, with its midpoint at 150. A click at 102 picks
        // the previous column (clamped to 0), while a click at 198 picks this column.
        colIndex = p.x < midPoint ? colIndex - 1 : colIndex;
        colIndex = Math.max(colIndex, 0);

        TableColumn column = getColumnModel().getColumn(colIndex);
        int width = MIN_CELL_WIDTH;
        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer renderer = table.getCellRenderer(row, colIndex);
            Component comp = table.prepareRenderer(renderer, row, colIndex);
            width = Math.max(comp.getPreferredSize().width + 1, width);
            if (width > MAX_CELL_WIDTH) {
                width = MAX_CELL_WIDTH;
                break;
            }
        }
        column.setPreferredWidth(width);
    }

    /**
     * Returns true within 5 pixels of either edge of a cell, and false when the point is outside
     * every column.
     */
    private boolean clickInResizeZone(Point p) {
        int column = columnAtPoint(p);
        if (column == -1) {
            return false;
        }
        Rectangle r = getHeaderRect(column);
        r.grow(-5, 0); // Ignore column borders
        return !r.contains(p);
    }

    private boolean clickInFilterZone(Point p) {
        int column = columnAtPoint(p);
        if (column == -1) {
            return false;
        }
        Rectangle r = getHeaderRect(column);

        int clickX = (int) p.getX();
        // The filter zone is the rightmost 20 pixels. Example: for a cell at x 100..200, clicks at
        // x 181..200 hit it.
        return clickX > r.getX() + r.getWidth() - 20.0;
    }

    @Override
    public Color getBackground() {
        return DatabaseColors.DATATABLE_HEADER_BACKGROUND;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int column = table.convertColumnIndexToModel(columnModel.getColumnIndexAtX(e.getPoint().x));
        return table.getModel().getColumnTooltip(column);
    }

    /**
     * Drops any half-recorded drag, so the next release stores no move.
     */
    public void reset() {
        columnModelListener.reset();
    }


    /**
     * @param value - current sort key or null if no sort key
     * @return new sort key or null if no sort key
     */
    public static RowSorter.SortKey getNextSortKey(@Nullable RowSorter.SortKey value, int originalColumnIndex) {
        if (value == null) {
            return new RowSorter.SortKey(originalColumnIndex, SortOrder.ASCENDING);
        }
        // Cycles the order: no key → ascending → descending → null (unsorted).
        return switch (value.getSortOrder()) {
            case UNSORTED -> new RowSorter.SortKey(originalColumnIndex, SortOrder.ASCENDING);
            case ASCENDING -> new RowSorter.SortKey(originalColumnIndex, SortOrder.DESCENDING);
            case DESCENDING -> null;
        };
    }

    /**
     * Cycles in reverse: no key → descending → ascending → null. An UNSORTED key is treated like
     * no key.
     */
    public static RowSorter.SortKey getPrevSortKey(@Nullable RowSorter.SortKey value, int originalColumnIndex) {
        if (value == null) {
            return new RowSorter.SortKey(originalColumnIndex, SortOrder.DESCENDING);
        }
        return switch (value.getSortOrder()) {
            case UNSORTED -> new RowSorter.SortKey(originalColumnIndex, SortOrder.DESCENDING);
            case ASCENDING -> null;
            case DESCENDING -> new RowSorter.SortKey(originalColumnIndex, SortOrder.ASCENDING);
        };
    }

    /**
     * Records one drag. The first columnMoved event fixes the origin, and each later event
     * overwrites the destination. Both indices hold -1 until a move occurs and after reset.
     */
    private static class ColumnModelListener implements TableColumnModelListener {
        private int fromIndex = -1;
        private int toIndex = -1;

        @Override
        public void columnAdded(javax.swing.event.TableColumnModelEvent e) {
        }

        @Override
        public void columnRemoved(javax.swing.event.TableColumnModelEvent e) {
        }

        @Override
        public void columnMoved(javax.swing.event.TableColumnModelEvent e) {
            if (fromIndex == -1) {
                fromIndex = e.getFromIndex();
            }
            toIndex = e.getToIndex();
        }

        @Override
        public void columnMarginChanged(javax.swing.event.ChangeEvent e) {
        }

        @Override
        public void columnSelectionChanged(javax.swing.event.ListSelectionEvent e) {
        }

        public int getFromIndex() {
            return fromIndex;
        }

        public int getToIndex() {
            return toIndex;
        }

        public void reset() {
            fromIndex = -1;
            toIndex = -1;
        }
    }
}
