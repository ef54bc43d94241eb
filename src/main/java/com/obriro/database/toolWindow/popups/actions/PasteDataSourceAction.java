package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.obriro.database.toolWindow.state.GigaDataSourceSerializer;
import com.intellij.ide.PasteProvider;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAware;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the data sources held by the clipboard (as copied by {@link CopyDataSourceAction}) under new ids.
 */
public class PasteDataSourceAction extends AnAction implements PasteProvider, DumbAware {
  private static final Logger log = Logger.getInstance(PasteDataSourceAction.class);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    performPaste(e.getDataContext());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(isPasteEnabled(e.getDataContext()));
  }

  @Override
  public void performPaste(@NotNull DataContext dataContext) {
    DataSourceActionContext context = DataSourceActionContext.of(dataContext);
    String content = getClipboardText();
    if (context == null || content == null) {
      return;
    }
    List<GigaDataSource> dataSources;
    try {
      dataSources = GigaDataSourceSerializer.deserialize(content);
    } catch (IOException e) {
      log.info("Clipboard holds no data sources: " + e.getMessage());
      return;
    }
    for (GigaDataSource dataSource : dataSources) {
      GigaDataSourceManagerHelper.addDataSource(dataSource, context.projectManager(), context.globalManager());
    }
    if (!dataSources.isEmpty()) {
      context.select(dataSources.getLast());
    }
  }

  @Override
  public boolean isPastePossible(@NotNull DataContext dataContext) {
    return DataSourceActionContext.of(dataContext) != null;
  }

  @Override
  public boolean isPasteEnabled(@NotNull DataContext dataContext) {
    return isPastePossible(dataContext) && StringUtils.contains(getClipboardText(), "source");
  }

  private static @Nullable String getClipboardText() {
    return CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
