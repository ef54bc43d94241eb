package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a copy of each selected data source (with its credentials) next to the original.
 */
public class CloneDataSourceAction extends AnAction implements DumbAware {

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataSourceActionContext context = DataSourceActionContext.of(e.getDataContext());
    if (context == null) {
      return;
    }
    GigaDataSource last = null;
    for (GigaDataSource dataSource : context.selectedDataSources()) {
      last = GigaDataSourceManagerHelper.copyDataSource(dataSource, context.projectManager(), context.globalManager());
      GigaDataSourceManagerHelper.addDataSource(last, context.projectManager(), context.globalManager());
    }
    if (last != null) {
      context.select(last);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(ActionUtil.actionEnabled(e, list -> !ActionUtil.selectedDataSourceItems(list).isEmpty()));
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
