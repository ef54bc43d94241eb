/*
 * Cancels the running execution of the event's SQL toolbar and is enabled only while that toolbar
 * reports being busy.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class CancelExecution extends SqlToolbarAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        SqlToolbar toolbar = getSqlToolbar(e);
        // Without a toolbar there is nothing to cancel.
        if (toolbar != null) {
            toolbar.cancelExecute();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        SqlToolbar toolbar = getSqlToolbar(e);
        e.getPresentation().setEnabled(toolbar != null && toolbar.isBusy());
    }
}
