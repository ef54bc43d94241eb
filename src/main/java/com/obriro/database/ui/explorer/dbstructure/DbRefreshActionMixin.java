/*
 * Shared enabling rule for refresh actions: enabled only when the event carries a structure tree
 * whose model has no lock owner. A tree lookup returns null when the data key is absent.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbRefreshActionMixin {
    default void update(@NotNull AnActionEvent e) {
        DbStructureTree structureTree = getDbStructureTree(e);
        e.getPresentation().setEnabled(structureTree != null && structureTree.getRoot().getModel().getLockOwner() == null);
    }

    default @Nullable DbStructureTree getDbStructureTree(@NotNull AnActionEvent e) {
        return e.getData(StructureTreeViewKeys.DB_STRUCTURE_TREE);
    }
}
