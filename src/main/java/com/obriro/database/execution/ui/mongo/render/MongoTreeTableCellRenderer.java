package com.obriro.database.execution.ui.mongo.render;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.treeStructure.treetable.TreeTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * Renders both columns of a {@link MongoCollectionTable}: the field column with the table's tree, the value column
 * as text; the background tells the state of the node (added, deleted, modified, error).
 */
public class MongoTreeTableCellRenderer implements TableCellRenderer {
    private final Project project;
    private final DefaultTableCellRenderer valueRenderer = new DefaultTableCellRenderer();
    private TreeTableCellRenderer treeRenderer;

    public MongoTreeTableCellRenderer(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        MongoCollectionTable mongoTable = (MongoCollectionTable) table;
        mongoTable.setRenderRow(row);
        TreePath path = mongoTable.getTree().getPathForRow(row);
        MongoTreeNode node = path == null ? null : (MongoTreeNode) path.getLastPathComponent();
        MongoTreeNodeValue<?> state = node == null ? null : column == 0 ? node.getName() : node.getValue();
        Color background = getBackground(table, state, row);

        if (column == 0) {
            if (treeRenderer == null) {
                treeRenderer = new TreeTableCellRenderer(mongoTable, mongoTable.getTree());
            }
            Component tree = treeRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            tree.setBackground(isSelected ? table.getSelectionBackground() : background);
            return tree;
        }

        valueRenderer.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        Object current = state == null ? null : state.getCurrentValue();
        valueRenderer.setText(state == null ? "" : String.valueOf(state).replaceAll("\\R", "\u21A9"));
        valueRenderer.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        Font font = table.getFont();
        if (state != null && state.isDeleted()) {
            font = font.deriveFont(Map.of(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON));
        }
        valueRenderer.setFont(font);
        if (!isSelected) {
            valueRenderer.setBackground(background);
            valueRenderer.setForeground(getForeground(table, state, current));
        }
        return valueRenderer;
    }

    private static Color getBackground(@NotNull JTable table, MongoTreeNodeValue<?> state, int row) {
        if (state != null) {
            if (state.hasError()) return DatabaseColors.ERROR_COLOR;
            if (state.isAdded()) return DatabaseColors.ADDED_COLOR;
            if (state.isDeleted()) return DatabaseColors.DELETED_COLOR;
            if (state.isModified() || state.isReplaced()) return DatabaseColors.MODIFIED_COLOR;
        }
        return row % 2 == 0 ? table.getBackground() : DatabaseColors.EVEN_COLOR;
    }

    private static Color getForeground(@NotNull JTable table, MongoTreeNodeValue<?> state, Object current) {
        if (state == null) return table.getForeground();
        if (state.isDeleted()) return JBColor.GRAY;
        if (current == null || current instanceof Boolean) return DatabaseColors.getJsonKeywordColor();
        if (current instanceof Number) return DatabaseColors.getJsonNumberColor();
        if (current instanceof String) return DatabaseColors.getJsonStringColor();
        return table.getForeground();
    }
}
