/*
 * Draws a DataSourceItem as a left-aligned row of icon, name and grey URL suffix. Sources take the
 * list background for the current selection and focus. Headers keep the panel's default colours
 * and get a grey name instead.
 */
package com.obriro.database.toolWindow.group;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DataSourceItemRenderer extends SimpleColoredComponent implements ListCellRenderer<DataSourceItem> {

    @Override
    public Component getListCellRendererComponent(JList<? extends DataSourceItem> list, DataSourceItem value, int index, boolean isSelected, boolean cellHasFocus) {
        // The gap between components comes from the item, 10 for sources and 5 for headers, with a
        // 5-pixel vertical gap.
        final JBPanel<JBPanelWithEmptyText> dataSourceCellPanel = new JBPanel<>(new FlowLayout(FlowLayout.LEFT, value.getHgap(), 5));
        dataSourceCellPanel.add(new JBLabel(value.getIcon()));
        JBLabel nameLabel = new JBLabel(value.getDisplayName());
        // Headers have an empty URL, so their URL label adds no visible text.
        JBLabel urlLabel = new JBLabel(value.getUrl());
        urlLabel.setForeground(Color.GRAY);

        dataSourceCellPanel.add(nameLabel);
        dataSourceCellPanel.add(urlLabel);
        if (!value.isGroup()) {
            // UIUtil picks the background from both selection and whether the list has focus, so a
            // selected row looks different in an unfocused list.
            Color bg = UIUtil.getListBackground(isSelected, list.hasFocus());
            Color fg = UIUtil.getListBackground(isSelected, list.hasFocus());
            dataSourceCellPanel.setBackground(bg);
            dataSourceCellPanel.setForeground(fg);

        } else {
            nameLabel.setForeground(Color.GRAY);
        }


        return dataSourceCellPanel;
    }

}
