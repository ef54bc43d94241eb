package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.ui.Messages;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the selected data sources after the user confirms.
 */
public class RemoveDataSourceAction extends AnAction implements DumbAware {

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataSourceActionContext context = DataSourceActionContext.of(e.getDataContext());
    if (context == null) {
      return;
    }
    List<GigaDataSource> selected = context.selectedDataSources();
    if (selected.isEmpty()) {
      return;
    }
    String names = selected.stream().map(GigaDataSource::getName).collect(Collectors.joining(", "));
    if (Messages.showYesNoDialog(e.getProject(),
        String.format(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.remove.confirmation"), names),
        DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.remove"),
        Messages.getQuestionIcon()) != Messages.YES) {
      return;
    }
    for (GigaDataSource dataSource : selected) {
      GigaDataSourceManagerHelper.removeDataSource(dataSource, context.projectManager(), context.globalManager());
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
