/*
 * Group for the refresh actions that shares their enabling rule; the override is needed because
 * DefaultActionGroup's own update would otherwise win over the interface default.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import org.jetbrains.annotations.NotNull;

public class DbRefreshActionGroup extends DefaultActionGroup implements DbRefreshActionMixin {
    @Override
    public void update(@NotNull AnActionEvent e) {
        DbRefreshActionMixin.super.update(e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
