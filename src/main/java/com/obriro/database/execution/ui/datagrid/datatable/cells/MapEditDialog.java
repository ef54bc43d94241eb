package com.obriro.database.execution.ui.datagrid.datatable.cells;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a {@code Map} cell (e.g. a PostgreSQL hstore) as a key / value table; rows with an empty key are dropped.
 */
public class MapEditDialog extends DialogWrapper {
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Key", "Value"}, 0);
    private final JTable table = new JTable(model);

    public MapEditDialog(@Nullable Project project, @Nullable Map<?, ?> value) {
        super(project);
        if (value != null) {
            value.forEach((k, v) -> model.addRow(new Object[]{k == null ? null : k.toString(), v == null ? null : v.toString()}));
        }
        setTitle("Edit Map");
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(400, 250));
        panel.add(scrollPane, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton add = new JButton("Add");
        add.addActionListener(e -> model.addRow(new Object[]{"", null}));
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            int[] rows = table.getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--) {
                model.removeRow(table.convertRowIndexToModel(rows[i]));
            }
        });
        buttons.add(add);
        buttons.add(remove);
        panel.add(buttons, BorderLayout.NORTH);
        return panel;
    }

    @Override
    protected void doOKAction() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        super.doOKAction();
    }

    public @NotNull Map<String, String> getMapValue() {
        Map<String, String> map = new LinkedHashMap<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            Object key = model.getValueAt(row, 0);
            if (key != null && !key.toString().isEmpty()) {
                Object v = model.getValueAt(row, 1);
                map.put(key.toString(), v == null ? null : v.toString());
            }
        }
        return map;
    }
}
