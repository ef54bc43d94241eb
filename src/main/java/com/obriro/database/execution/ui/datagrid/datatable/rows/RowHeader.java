/*
 * Shows a row-number list beside a DataTable and keeps it in step with the table. A click copies
 * the list's selection into the table as whole-row selections. Dragging the boundary between two
 * rows changes both rows' heights. A change in the table's row sorter refreshes the model and
 * width. The mouse adapter holds the resize state between events: the saved cursor, the row above
 * the boundary and the last drag y. The dragging flag is set on press and cleared on release, and
 * the renderer reads it.
 */
package com.obriro.database.execution.ui.datagrid.datatable.rows;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.model.RowListModel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import org.jetbrains.annotations.NotNull;

public class RowHeader extends JList<Integer> {
    private final RowListModel model;
    /**
     * True from any mouse press until release, whether or not a row boundary is being resized;
     * RowHeaderRenderer polls it through isDragging.
     */
    private boolean dragging = false;

    public RowHeader(@NotNull DataTable table) {
        model = new RowListModel(table);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setModel(model);
        setBorder(null);

        setFixedCellWidth(30);
        // Sorting or filtering changes which rows are shown and in what order, so the model and
        // width are recomputed on every sorter event.
        table.getRowSorter().addRowSorterListener(e -> {
            refreshModel();
        });
        // Lower bound for any height set by a resize drag; a row is never dragged below it.
        int minRowHeight = UIManager.getInt("List.rowHeight");
        MouseInputAdapter mouseAdapter = new MouseInputAdapter() {
            Cursor oldCursor;
            final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            // Row just above the boundary being resized, or -1 when none; set only when the cursor
            // first switches to the resize cursor.
            int index = -1;
            // Y of the previous drag event, or -1 before the first drag of a resize, so the first
            // event only records a starting point.
            int oldY = -1;

            @Override
            public void mouseClicked(MouseEvent e) {
                // A single selected index replaces the table selection; with several, the
                // selection is cleared and each index is added separately, and with none the table
                // ends up with no selected rows.
                int[] selectedIndices = getSelectionModel().getSelectedIndices();
                if (selectedIndices.length == 1) {
                    table.setRowSelectionInterval(selectedIndices[0], selectedIndices[0]);
                } else {
                    table.clearSelection();
                    for (int i : selectedIndices) {
                        table.addRowSelectionInterval(i, i);
                    }
                }
                // Selecting every column makes the chosen rows highlight across their full width.
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);

                // Focus moves to the table so keyboard actions act on the rows just selected.
                table.requestFocus();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                super.mouseMoved(e);
                // The cursor is near a row boundary when the points just above and below fall into different rows
                int previ = getLocationToIndex(new Point(e.getX(), e.getY() - 3));
                int nexti = getLocationToIndex(new Point(e.getX(), e.getY() + 3));
                // previ must be a real row, but nexti may be -1, so the bottom edge of the last
                // row also counts as a boundary; for example, points in rows 3 and 4 give previ 3
                // and nexti 4.
                if (previ != -1 && previ != nexti) {
                    // The cursor is saved only when first entering resize mode, so oldCursor is
                    // never overwritten with the resize cursor itself.
                    if (!isResizeCursor()) {
                        oldCursor = RowHeader.this.getCursor();
                        RowHeader.this.setCursor(RESIZE_CURSOR);
                        index = previ;
                    }
                }
                else if (isResizeCursor()) {
                    RowHeader.this.setCursor(oldCursor);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                dragging = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                // Leaving resize mode resets index and oldY so the next resize starts fresh.
                if (isResizeCursor()) {
                    RowHeader.this.setCursor(oldCursor);
                    index = -1;
                    oldY = -1;
                }
                dragging = false;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                super.mouseDragged(e);
                if (isResizeCursor() && index != -1) {
                    int y = e.getY();
                    if (oldY != -1) {
                        // For example, oldY 50 and y 54 give inc 4: row index grows by 4 and row
                        // index+1 shrinks by 4, each clamped at minRowHeight.
                        int inc = y - oldY;
                        int oldRowHeight = table.getRowHeight(index);
                        // A row already at the minimum can only grow; shrinking it further is
                        // ignored, and the next row is then left unchanged as well.
                        if (oldRowHeight > minRowHeight || inc > 0) {
                            int rowHeight = Math.max(minRowHeight, oldRowHeight + inc);
                            table.setRowHeight(index, rowHeight);
                            // The next row is adjusted only if one exists, so dragging below the
                            // last row changes just that row.
                            if (getModel().getSize() > index + 1) {
                                int rowHeight1 = table.getRowHeight(index + 1) - inc;
                                rowHeight1 = Math.max(minRowHeight, rowHeight1);
                                table.setRowHeight(index + 1, rowHeight1);
                            }
                        }
                    }
                    // Updated on every drag event, even when no height changed, so each step
                    // applies only the movement since the last event.
                    oldY = y;
                }
            }

            // locationToIndex returns the nearest cell even for points outside every cell. Points
            // outside the cell's bounds become -1 here. When no bounds exist, as with an empty
            // list, the index passes through unchanged.
            private int getLocationToIndex(Point point) {
                int i = RowHeader.this.locationToIndex(point);
                Rectangle cellBounds = RowHeader.this.getCellBounds(i, i);
                if (cellBounds != null && !RowHeader.this.getCellBounds(i, i).contains(point)) {
                    i = -1;
                }
                return i;
            }

            private boolean isResizeCursor() {
                // Identity comparison: only the exact cursor instance this adapter set counts as
                // resize mode.
                return RowHeader.this.getCursor() == RESIZE_CURSOR;
            }
        };
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
        setCellRenderer(new RowHeaderRenderer(table));
        setBackground(table.getBackground());
        setForeground(table.getForeground());
    }

    /**
     * An empty model keeps the current width, or 1 when the list is not yet laid out and
     * getWidth() is 0; a non-empty model sets -1 so the width follows the renderer's preferred
     * sizes.
     */
    private void refreshModel() {
        model.refresh();
        int beforeWidth = getWidth() == 0 ? 1 : getWidth();
        setFixedCellWidth(model.getSize() == 0 ? beforeWidth : -1);
    }

    public boolean isDragging() {
        return dragging;
    }
}
