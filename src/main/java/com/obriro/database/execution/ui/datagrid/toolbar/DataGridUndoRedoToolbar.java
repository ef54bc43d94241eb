/*
 * Action group that holds the action registered as DataGrid.UndoRedo, looked up from the
 * ActionManager when the group is built.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class DataGridUndoRedoToolbar extends DefaultActionGroup {

    public DataGridUndoRedoToolbar() {
        add(ActionManager.getInstance().getAction("DataGrid.UndoRedo"));
    }
}
