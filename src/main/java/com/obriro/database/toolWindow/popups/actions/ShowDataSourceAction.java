/*
 * Opens or navigates to the data source of the selected list item, using the project and global
 * data source managers taken from the action's data context. The action is enabled when the
 * selection holds exactly one non-group item.
 */
package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;

import org.jetbrains.annotations.NotNull;

public class ShowDataSourceAction extends BackgroundAction {

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataSourceManager<GigaDataSource> projectDsManager = DatasourceActionsContextKeys.PROJECT_DS_MANAGER.getData(e.getDataContext());
    DataSourceManager<GigaDataSource> globalDsManager = DatasourceActionsContextKeys.GLOBAL_DS_MANAGER.getData(e.getDataContext());
    JBList<DataSourceItem> list = DatasourceActionsContextKeys.DS_LIST.getData(e.getDataContext());

    // getSelectedValue returns the lowest-index selected item, which may be a group; if its data
    // source is null the action does nothing.
    DataSourceItem selectedValue = list.getSelectedValue();
    GigaDataSource source = selectedValue.getDataSource();
    if (source != null) {
      GigaDataSourceManagerHelper.navigateFromDataSource(project, source, projectDsManager, globalDsManager);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    // Group items are ignored in the count: selecting one group and one data source gives a count
    // of 1, which enables the action.
    boolean enabled = ActionUtil.actionEnabled(e, it -> it.getSelectedValuesList().stream().filter(item -> !item.isGroup()).toList().size() == 1);
    e.getPresentation().setEnabled(enabled);
  }
}
