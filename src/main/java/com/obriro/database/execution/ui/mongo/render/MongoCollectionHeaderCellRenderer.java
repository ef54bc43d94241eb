package com.obriro.database.execution.ui.mongo.render;

import com.obriro.database.execution.ui.DatabaseColors;
import com.intellij.util.ui.JBUI;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header cell of the collection view: the column name ("Field", "Value").
 */
public class MongoCollectionHeaderCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setBackground(DatabaseColors.DATATABLE_HEADER_BACKGROUND);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 1, JBUI.CurrentTheme.Editor.BORDER_COLOR),
                BorderFactory.createEmptyBorder(2, 4, 2, 0)));
        return this;
    }
}
