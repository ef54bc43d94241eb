/*
 * A toolbar action that opens the session management dialog and links a newly created session to
 * the file in the current editor. It finds the file, the project and the toolbar the same way the
 * selection entry does, then shows the dialog. On OK it hands the last created session to the
 * session manager and to the toolbar.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.session.SessionManagementDialog;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.LocatorUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class SessionSelectItemNew extends SqlToolbarAction {

  public SessionSelectItemNew() {
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    VirtualFile virtualFile = LocatorUtil.getVirtualFile(e);
    final Project project = e.getProject();

    SqlToolbar sqlToolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    if (sqlToolbar == null) {
      final FileEditor fileEditor = LocatorUtil.getFileEditor(e);
      if (fileEditor == null) return;
      sqlToolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
    }
    if (project == null || virtualFile == null || sqlToolbar == null) return;

    final SessionManagementDialog dialog = new SessionManagementDialog(project, true);
    dialog.show();
    // A cancelled dialog, or an OK with no session created, leaves the file's association
    // unchanged. Unlike selecting an existing session, this path does not restart highlighting.
    if (dialog.isOK()) {
      final DatabaseSession created = dialog.getLastCreatedSession();
      if (created != null) {
        DatabaseSessionManager.getInstance(project).setFileAssociation(created, virtualFile);
        sqlToolbar.onSelectSession(created);
      }
    }
  }
}
