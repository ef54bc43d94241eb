/*
 * Rescans the schemas of the data source shown in a structure tree, and names the action after
 * what that source's DBMS calls a schema. The refresh flow and the tree lookup come from
 * DbRefreshActionBase; this class supplies only the reload and the text.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.database.util.PresentationUtil;
import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class DbRescanAction extends DbRefreshActionBase {

    @Override
    protected void doRefresh(@NotNull DbStructureTree dbStructureTree) {
        dbStructureTree.getRoot().reloadModel(false);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // super.update runs first so its enabled state stands; the text is changed only when a
        // tree is found.
        super.update(e);
        DbStructureTree dbStructureTree = getDbStructureTree(e);
        if (dbStructureTree != null) {
            Dbms dbms = dbStructureTree.getRoot().getModel().getRoot().getDbms();
            // The text is a supplier, so it is built when read. If the plural presentable name
            // were "schemas", capitalizeWords turns it into "Schemas" and the text becomes "Rescan
            // Schemas".
            e.getPresentation().setText(() -> {
                String pluralFamilyName = StringUtil.capitalizeWords(PresentationUtil.getPresentableName(ObjectKind.SCHEMA, dbms, true), true);
                return "Rescan %s".formatted(pluralFamilyName);
            });
        }
    }
}
