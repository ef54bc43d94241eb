package com.obriro.database.execution.ui.mongo.render;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/**
 * The border of the field cell being rendered: framed when that cell is selected.
 */
public class MongoTreeTableSelectBorder implements Border {
    private final MongoCollectionTable table;

    public MongoTreeTableSelectBorder(@NotNull MongoCollectionTable table) {
        this.table = table;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int row = table.getRenderRow();
        if (row >= 0 && row < table.getRowCount() && table.isCellSelected(row, 0)) {
            g.setColor(DatabaseColors.BORDER_SELECT_COLOR);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
