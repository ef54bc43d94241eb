package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.components.JBList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Database tool window gives its actions: both data source managers and the list with its selection.
 */
record DataSourceActionContext(@NotNull DataSourceManager<GigaDataSource> projectManager,
                               @NotNull DataSourceManager<GigaDataSource> globalManager,
                               @NotNull JBList<DataSourceItem> list) {

  static @Nullable DataSourceActionContext of(@NotNull DataContext dataContext) {
    DataSourceManager<GigaDataSource> projectManager = DatasourceActionsContextKeys.PROJECT_DS_MANAGER.getData(dataContext);
    DataSourceManager<GigaDataSource> globalManager = DatasourceActionsContextKeys.GLOBAL_DS_MANAGER.getData(dataContext);
    JBList<DataSourceItem> list = DatasourceActionsContextKeys.DS_LIST.getData(dataContext);
    return projectManager == null || globalManager == null || list == null ? null
        : new DataSourceActionContext(projectManager, globalManager, list);
  }

  @NotNull List<DataSourceItem> selectedItems() {
    return ActionUtil.selectedDataSourceItems(list);
  }

  @NotNull List<GigaDataSource> selectedDataSources() {
    return selectedItems().stream().map(DataSourceItem::getDataSource).toList();
  }

  /**
   * A new data source goes where the selection is: global when a global item or the global header is selected.
   */
  boolean globalSelected() {
    DataSourceItem selected = list.getSelectedValue();
    return selected != null && selected.isGlobalGroup();
  }

  /**
   * Selects the item of the data source, if the list shows it.
   */
  void select(@NotNull GigaDataSource dataSource) {
    list.setSelectedValue(new DataSourceItem(dataSource), true);
  }
}
