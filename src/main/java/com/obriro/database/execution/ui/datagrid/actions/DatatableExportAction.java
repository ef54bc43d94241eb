/*
 * An IDE action that opens an export dialog for the data table found in the action event's
 * context. update enables it only when a table is present, has rows, has a model that can
 * paginate, and uses a fully supported DBMS. actionPerformed checks the project and the table
 * again itself and quietly returns if either is missing.
 */
package com.obriro.database.execution.ui.datagrid.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.importexport.ExportDialog;
import com.intellij.database.DbmsSupport;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class DatatableExportAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        DataTable datatable = e.getData(DataGrid.DATATABLE);
        if (datatable == null) {
            return;
        }

        new ExportDialog(project, datatable).show();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        DataTable dataTable = e.getData(DataGrid.DATATABLE);
        // The conditions are joined with short-circuit &&, so a null table stops evaluation before
        // isEmpty or getModel is called.
        e.getPresentation().setEnabled(
            dataTable != null && !dataTable.isEmpty() && dataTable.getModel().canPaginate()
                && DbmsSupport.isFullySupported(dataTable.getDbms())
        );
    }
}
