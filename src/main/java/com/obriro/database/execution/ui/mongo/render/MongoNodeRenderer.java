package com.obriro.database.execution.ui.mongo.render;

import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the name of a node in the field column; a deleted field is struck through.
 */
public class MongoNodeRenderer implements TreeCellRenderer {
    private final JLabel label = new JLabel();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        Font font = tree.getFont();
        if (value instanceof MongoTreeNode node) {
            label.setText(node.getName().toString());
            if (node.isDeleted()) {
                font = font.deriveFont(Map.of(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON));
            }
        } else {
            label.setText(String.valueOf(value));
        }
        label.setFont(font);
        label.setForeground(tree.getForeground());
        return label;
    }
}
