/*
 * Refresh action that reloads the tree root's model, passing true to reloadModel.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.ui.treeview.DbStructureTree;

import org.jetbrains.annotations.NotNull;

public class DbReloadAction extends DbRefreshActionBase {
    @Override
    protected void doRefresh(@NotNull DbStructureTree dbStructureTree) {
        dbStructureTree.getRoot().reloadModel(true);
    }
}
