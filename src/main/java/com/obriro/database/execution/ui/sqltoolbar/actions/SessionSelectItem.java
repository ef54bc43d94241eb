/*
 * A toolbar menu entry that binds one database session to the SQL file in the current editor. The
 * constructor builds the entry's label from the data source name, the session name and an optional
 * busy marker. When the entry is chosen, actionPerformed finds the file, the project and the
 * toolbar, records the file-to-session link in the project's session manager and tells the
 * toolbar. It then refreshes the editor tab and restarts highlighting.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.LocatorUtil;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class SessionSelectItem extends SqlToolbarAction {
  private final static DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;
  private final DatabaseSession session;

  public SessionSelectItem(@NotNull DatabaseSession session, String dsName, boolean busy) {
    this.session = session;
    final String busyString = bundle.getMessage("label.session.busy");
    final Presentation presentation = this.getTemplatePresentation();
    // Example: dsName "pg", session "s1" and busy true give "pg : s1 (" plus the busy label plus
    // ")". The false argument stops the text from being parsed for mnemonics.
    presentation.setText(dsName + " : " + this.session.getName() + (busy ? " (" + busyString + ")" : ""), false);
    presentation.setIcon(SessionSelectAction.getIcon(session));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    VirtualFile virtualFile = LocatorUtil.getVirtualFile(e);
    final Project project = e.getProject();

    // The toolbar comes from the event's data context first, with the file editor's user data as
    // the fallback, the same lookup that getSqlToolbar in the base class performs.
    SqlToolbar sqlToolbar = e.getData(ExecutionKeys.SQL_TOOLBAR);
    if (sqlToolbar == null) {
      final FileEditor fileEditor = LocatorUtil.getFileEditor(e);
      if (fileEditor == null) return;
      sqlToolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
    }

    // Nothing changes unless the file, the toolbar and the project are all found.
    if (virtualFile == null || sqlToolbar == null || project == null) return;

    // Store the link in the project's session manager first, then tell the toolbar which session
    // is now selected.
    DatabaseSessionManager.getInstance(project).setFileAssociation(session, virtualFile);
    sqlToolbar.onSelectSession(session);

    FileEditorManager.getInstance(project).updateFilePresentation(virtualFile);
    // session association for this file changed - re-run highlighting so session alerts are refreshed
    DaemonCodeAnalyzer.getInstance(project).restart();
  }
}
