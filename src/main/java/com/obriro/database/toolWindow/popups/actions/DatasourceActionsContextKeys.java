package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.ui.components.JBList;

import java.awt.Point;

/**
 * Data keys the Database tool window gives its actions.
 */
public final class DatasourceActionsContextKeys {
  public static final DataKey<Point> CLICK_POINT = DataKey.create("datasource.click.point");
  public static final DataKey<DataSourceManager<GigaDataSource>> PROJECT_DS_MANAGER = DataKey.create("datasource.project.manager");
  public static final DataKey<DataSourceManager<GigaDataSource>> GLOBAL_DS_MANAGER = DataKey.create("datasource.global.manager");
  public static final DataKey<JBList<DataSourceItem>> DS_LIST = DataKey.create("datasource.list");

  private DatasourceActionsContextKeys() {
  }
}
