/*
 * Renders data grid cells so that a DataTableCell's edit state can be seen. Added, deleted,
 * modified and error cells get colours from DatabaseColors, deleted text is struck through, line
 * breaks in strings show as an arrow, and numbers align right. getTableCellRendererComponent lets
 * the default renderer build the label first, then adjusts it. getBackgroundColor takes a base
 * colour from getCellColor and lightens it for the lead-selected row. Values that are not
 * DataTableCell keep the default rendering.
 */
package com.obriro.database.execution.ui.datagrid.datatable.cells;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.NotNull;

public class ModifiedCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JComponent component = (JComponent) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        // True only for the lead selection row, and only when the table has more than one row, so
        // a one-row table never gets the lightened row colour.
        boolean inSelectedRow = row == table.getSelectionModel().getLeadSelectionIndex() && table.getRowCount() > 1;
        if (value instanceof DataTableCell<?> dataCell) {
            // A selected cell without focus keeps the default selection colours; every other cell,
            // including the focused one, shows its state colours.
            if (!isSelected || hasFocus) {
                component.setBackground(getBackgroundColor(dataCell, table, row % 2 == 0, inSelectedRow));
                component.setForeground(getForegroundColor(dataCell, table));
            }
            if (dataCell.isDeleted()) {
                Font font = component.getFont();
                // Adding STRIKETHROUGH_ON and deriving a new font draws a line through the text of
                // deleted cells.
                Map attributes = component.getFont().getAttributes();
                attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                component.setFont(font.deriveFont(attributes));
            }
            // show line breaks as a return arrow so the text stays on one line
            if (dataCell.getCurrentValue() != null && dataCell.getCurrentValue() instanceof String) {
                if (component instanceof JLabel) {
                    JLabel label = (JLabel) component;
                    // \R matches any line break, with \r\n counted as one, so "a\r\nb" is shown as
                    // "a↩b" with a single arrow.
                    label.setText(label.getText().replaceAll("\\R","\u21A9"));
                }
            }
            //align right numbers
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                // Both branches set the alignment because the renderer returns the same label for
                // every cell; without the else branch, a right alignment left by a number cell
                // would carry over to the next text cell.
                if (dataCell.getCurrentValue() instanceof Number) {
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                }
            }
        }
        return component;
    }

    private Color getForegroundColor(DataTableCell<?> dataCell, JTable table) {
        // Deleted is checked first, so a deleted null cell gets the brighter grey; a null value in
        // a regular cell gets plain grey.
        if (dataCell.isDeleted()) return JBColor.GRAY.brighter();
        if (dataCell.getCurrentValue() == null && dataCell.isRegular()) return JBColor.GRAY;
        return table.getForeground();
    }

    private Color getBackgroundColor(@NotNull DataTableCell<?> dataCell, @NotNull JTable table, boolean even, boolean inSelectedRow) {
        Color backgroundColor = getCellColor(dataCell, table, inSelectedRow, even);
        if (inSelectedRow) {
            // Modified cells are lightened by 2 steps and all others by 5, using hackBrightness on
            // bright themes and brighter on dark ones.
            return JBColor.isBright()
                    ? ColorUtil.hackBrightness(backgroundColor, dataCell.isModified() ? 2 : 5, 0.970873786f)
                    : ColorUtil.brighter(backgroundColor, dataCell.isModified() ? 2 : 5);
        }
        return backgroundColor;
    }

    @NotNull
    private Color getCellColor(@NotNull DataTableCell<?> dataCell, @NotNull JTable table, boolean inSelectedRow, boolean even) {
        // The order sets priority: a cell that is both added and modified gets ADDED_COLOR, and
        // error colour shows only when no edit state applies.
        if (dataCell.isAdded()) return DatabaseColors.ADDED_COLOR;
        if (dataCell.isDeleted()) return DatabaseColors.DELETED_COLOR;
        if (dataCell.isModified()) return DatabaseColors.MODIFIED_COLOR;
        if (dataCell.isError()) return DatabaseColors.ERROR_COLOR;
        // Plain cells alternate: row 0 (even) and the selected row use the table background, while
        // row 1 uses DatabaseColors.EVEN_COLOR.
        return inSelectedRow ? table.getBackground() : even ? table.getBackground() : DatabaseColors.EVEN_COLOR;
    }

}
