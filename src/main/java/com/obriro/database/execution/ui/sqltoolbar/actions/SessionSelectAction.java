/*
 * Combo box on the SQL toolbar that shows and switches the database session bound to the current
 * file. update labels the button from the toolbar's session and enables it only when a toolbar
 * exists and is not busy. Opening the combo builds a SessionSelectDropDown for the file's current
 * session. Updates run on a background thread.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.Icons;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.LocatorUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.ComboBoxAction;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionSelectAction extends ComboBoxAction {
  public static final String SELECT_SESSION = DatabaseDynamicBundle.INSTANCE.getMessage(
    "action.SessionSelectComboBoxAction.SelectSession");
  @Override
  protected @NotNull DefaultActionGroup createPopupActionGroup(@NotNull JComponent button, @NotNull DataContext dataContext) {
    // With no project or file, the popup is an empty group.
    Project project = LocatorUtil.getProject(button);
    VirtualFile file = LocatorUtil.getVirtualFile(dataContext);
    if (project == null || file == null) {
      return new DefaultActionGroup();
    }

    // The current session is looked up by file, and it decides whether the drop-down offers a
    // deselect entry.
    DatabaseSession currentSession = DatabaseSessionManager.getInstance(project).findSessionByFile(file);
    return new SessionSelectDropDown(project, currentSession);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = LocatorUtil.getProject(e);
    if (project == null) return;

    // The toolbar comes from event data first, then from the file editor's user data.
    SqlToolbar toolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    if (toolbar == null) {
      FileEditor editor = LocatorUtil.getFileEditor(e);
      if (editor == null) return;
      toolbar = editor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
    }

    if (toolbar != null) {
      DatabaseSession session = toolbar.getSession();
      // Label example: data source "Prod" and session "s1" give "Prod : s1"; with no matching data
      // source the label is just "s1", and with no session it is SELECT_SESSION.
      String text = SELECT_SESSION;
      if (session != null) {
        if (e.getProject() != null) {
          RawDataSource dataSource = 
            DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
          if (dataSource != null) text = dataSource.getName() + " : ";
        }
        text += session.getName();
      }

      Presentation presentation = e.getPresentation();
      presentation.setIcon(getIcon(session));
      presentation.setText(text, false);
    }

    // Enabled only when a toolbar exists and is not busy, even if the label was not updated.
    e.getPresentation().setEnabled(toolbar != null && !toolbar.isBusy());
  }

  /**
   * Null session gives no icon; a connected session gets the check-marked icon.
   */
  public static @Nullable Icon getIcon(DatabaseSession session) {
    if (session == null) return null;
    return session.isConnected()
      ? Icons.Elements.DATABASE_SESSION_CHECK
      : Icons.Elements.DATABASE_SESSION;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update on a background thread, where the toolbar and session lookups are made.
    return ActionUpdateThread.BGT;
  }
}
