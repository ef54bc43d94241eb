/*
 * A toolbar action that detaches whichever session is linked to the file in the current editor. It
 * looks up the session through the project's session manager, removes the link and restarts
 * highlighting. It does nothing when the project, the file or a linked session is missing.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.LocatorUtil;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class SessionSelectItemDeselect extends SqlToolbarAction {
  public SessionSelectItemDeselect() {
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    VirtualFile virtualFile = LocatorUtil.getVirtualFile(e);
    Project project = e.getProject();
    if (project == null || virtualFile == null) return;

    // Unlike selecting a session, this needs no toolbar: only the manager's record of the link
    // changes, and no toolbar callback is made.
    DatabaseSession session = DatabaseSessionManager.getInstance(project).findSessionByFile(virtualFile);
    if (session == null) return;

    DatabaseSessionManager.getInstance(project).removeFileAssociation(session, virtualFile);
    // if we remove session association for current file - we want to remove unresolved sessions alerts for this file
    DaemonCodeAnalyzer.getInstance(project).restart();
  }
}
