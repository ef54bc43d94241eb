package com.obriro.database.execution.ui.datagrid.datatable.cells;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.PopupFactory;

/**
 * Read-only cell "editor": shows the text of the cell so it can be selected and copied; a double click
 * expands the whole text in a popup. The value of the cell is never changed.
 */
public class ExpandableCellViewer extends DefaultCellEditor {
    private Object value;

    public ExpandableCellViewer() {
        super(new JTextField());
        JTextField field = (JTextField) getComponent();
        field.setEditable(false);
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    JTextArea area = new JTextArea(field.getText());
                    area.setEditable(false);
                    area.setLineWrap(true);
                    JScrollPane pane = new JScrollPane(area);
                    pane.setPreferredSize(new Dimension(Math.max(field.getWidth(), 300), 200));
                    var location = field.getLocationOnScreen();
                    var popup = PopupFactory.getSharedInstance().getPopup(field, pane, location.x, location.y);
                    area.addFocusListener(new java.awt.event.FocusAdapter() {
                        @Override
                        public void focusLost(java.awt.event.FocusEvent event) {
                            popup.hide();
                        }
                    });
                    popup.show();
                    area.requestFocusInWindow();
                }
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }
}
