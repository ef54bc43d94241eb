package com.obriro.database.execution.ui.session;

import com.intellij.database.DatabaseDynamicBundle;
import com.obriro.database.Icons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a session of the session management list: "data source : name", connected icon, busy and unsaved marks.
 */
public class SessionListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof SessionDto session) {
            String busy = session.isBusy() ? " (" + DatabaseDynamicBundle.INSTANCE.getMessage("label.session.busy") + ")" : "";
            setText(session + busy + (session.hasChanges() ? " *" : ""));
            setIcon(session.isConnected() ? Icons.Elements.DATABASE_SESSION_CHECK : Icons.Elements.DATABASE_SESSION);
        }
        return this;
    }
}
