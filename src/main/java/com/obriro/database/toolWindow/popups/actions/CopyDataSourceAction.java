package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.toolWindow.group.DataSourceItem;
import com.obriro.database.toolWindow.state.GigaDataSourceSerializer;
import com.intellij.ide.CopyProvider;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAware;

import java.awt.datatransfer.StringSelection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the selected data sources to the clipboard as XML.
 */
public class CopyDataSourceAction extends AnAction implements CopyProvider, DumbAware {

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    performCopy(e.getDataContext());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(isCopyEnabled(e.getDataContext()));
  }

  @Override
  public void performCopy(@NotNull DataContext dataContext) {
    DataSourceActionContext context = DataSourceActionContext.of(dataContext);
    if (context == null) {
      return;
    }
    List<DataSourceItem> items = context.selectedItems();
    String content = items.isEmpty() ? null : GigaDataSourceSerializer.serialize(items);
    if (content != null) {
      CopyPasteManager.getInstance().setContents(new StringSelection(content));
    }
  }

  @Override
  public boolean isCopyEnabled(@NotNull DataContext dataContext) {
    DataSourceActionContext context = DataSourceActionContext.of(dataContext);
    return context != null && !context.selectedItems().isEmpty();
  }

  @Override
  public boolean isCopyVisible(@NotNull DataContext dataContext) {
    return true;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
