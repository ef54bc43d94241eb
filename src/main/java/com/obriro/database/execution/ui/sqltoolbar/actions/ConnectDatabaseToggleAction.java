/*
 * Connects or disconnects a session through the SessionConnectOperations in the event data. The
 * selected state mirrors isConnected. Turning it on acquires a connection at once, while turning
 * it off asks for confirmation and releases only on YES. update enables the toggle only when a
 * helper exists and can connect, and swaps text and icon by connection state.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.Icons;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.SessionConnectOperations;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;

public class ConnectDatabaseToggleAction extends ToggleAction {

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
        SessionConnectOperations helper = e.getData(ExecutionKeys.SESSION_CONNECT_OPERATIONS);
        return helper != null && helper.isConnected();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean isSelected) {
        SessionConnectOperations helper = e.getData(ExecutionKeys.SESSION_CONNECT_OPERATIONS);
        // With no helper in the data context, the toggle does nothing.
        if (helper == null) {
            return;
        }
        if (isSelected) {
            helper.acquireConnection();
        } else {
            int confirm = DialogUtil.showDisconnectSessionAlertDialog(e.getProject());
            // Any other answer keeps the connection, so the next update shows the toggle selected
            // again.
            if (confirm == Messages.YES) {
                helper.releaseConnection();
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // super.update sets the selected state; enablement, text and icon are applied on top of
        // it.
        super.update(e);
        SessionConnectOperations helper = e.getData(ExecutionKeys.SESSION_CONNECT_OPERATIONS);
        e.getPresentation().setEnabled(helper != null && helper.canConnect());
        if (helper != null) {
            String text = DatabaseDynamicBundle.INSTANCE.getMessage(helper.isConnected() ? "action.ConnectDatabaseToggle.disconnectText" : "action.ConnectDatabaseToggle.connectText");
            e.getPresentation().setText(text);
            e.getPresentation().setIcon(helper.isConnected() ? Icons.SESSION_CONNECT : Icons.SESSION_DISCONNECT);
        }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
