package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.obriro.database.toolWindow.ConnectionDetailsEditor;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the connection details of the selected data source and saves what was changed.
 */
public class EditDataSourceAction extends AnAction implements DumbAware {

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataSourceActionContext context = DataSourceActionContext.of(e.getDataContext());
    if (project == null || context == null) {
      return;
    }
    List<GigaDataSource> selected = context.selectedDataSources();
    if (selected.size() != 1) {
      return;
    }
    GigaDataSource dataSource = selected.getFirst();
    DataSourceChangeInfo changes = new ConnectionDetailsEditor(project, 0).editDataSource(dataSource);
    if (changes != null) {
      GigaDataSourceManagerHelper.updateDataSource(dataSource, context.projectManager(), context.globalManager(), changes);
      context.select(dataSource);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(ActionUtil.actionEnabled(e, list -> ActionUtil.selectedDataSourceItems(list).size() == 1));
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
