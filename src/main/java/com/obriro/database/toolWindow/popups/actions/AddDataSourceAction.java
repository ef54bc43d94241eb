package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.obriro.database.toolWindow.ConnectionDetailsEditor;
import com.intellij.database.Dbms;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a data source of one DBMS, lets the user fill in the connection details and adds it.
 */
public class AddDataSourceAction extends AnAction implements DumbAware {
  private final Dbms dbms;

  public AddDataSourceAction(@NotNull Dbms dbms) {
    super(dbms.getDisplayName(), null, dbms.getIcon());
    this.dbms = dbms;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataSourceActionContext context = DataSourceActionContext.of(e.getDataContext());
    if (project == null || context == null) {
      return;
    }
    GigaDataSource dataSource = GigaDataSourceFactory.createDataSource(dbms);
    dataSource.setGlobal(context.globalSelected());
    if (new ConnectionDetailsEditor(project, 0).editDataSource(dataSource) != null) {
      GigaDataSourceManagerHelper.addDataSource(dataSource, context.projectManager(), context.globalManager());
      context.select(dataSource);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && DataSourceActionContext.of(e.getDataContext()) != null);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
