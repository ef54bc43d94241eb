/*
 * Base for refresh actions on the structure tree: it gets the tree from the event, does nothing
 * when there is none, and passes it to doRefresh. Enabling comes from DbRefreshActionMixin.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public abstract class DbRefreshActionBase extends BackgroundAction implements DbRefreshActionMixin {
    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
        DbStructureTree structureTree = getDbStructureTree(event);
        if (structureTree == null) {
            return;
        }

        doRefresh(structureTree);
    }

    /**
     * Called only with a non-null tree.
     */
    protected abstract void doRefresh(@NotNull DbStructureTree dbStructureTree);

    @Override
    public void update(@NotNull AnActionEvent e) {
        // A class-inherited update would take precedence over an interface default, so this
        // delegation is what applies the mixin's rule.
        DbRefreshActionMixin.super.update(e);
    }
}
