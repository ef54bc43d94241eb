package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.toolWindow.group.DataSourceItem;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.components.JBList;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the actions of the Database tool window.
 */
public final class ActionUtil {
  private ActionUtil() {
  }

  /**
   * @return whether the data source list of the event's context exists and satisfies the predicate
   */
  public static boolean actionEnabled(@NotNull AnActionEvent e, @NotNull Predicate<JBList<DataSourceItem>> predicate) {
    JBList<DataSourceItem> list = DatasourceActionsContextKeys.DS_LIST.getData(e.getDataContext());
    return list != null && predicate.test(list);
  }

  /**
   * @return the selected items that are data sources (not group headers)
   */
  public static @NotNull List<DataSourceItem> selectedDataSourceItems(@NotNull JBList<DataSourceItem> list) {
    return list.getSelectedValuesList().stream().filter(item -> !item.isGroup() && item.getDataSource() != null).toList();
  }
}
