/*
 * Wraps the registered action with id "DataFridToolbar.ExportImport" in a one-item group, looked
 * up once when the group is constructed.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class DatatableImportExportToolbar extends DefaultActionGroup {
    public DatatableImportExportToolbar() {
        final AnAction action = ActionManager.getInstance().getAction("DataFridToolbar.ExportImport");
        add(action);
    }
}
