/*
 * Popup menu for choosing a database session. The New Session action comes first, then Deselect
 * Session only when the file already has a session, then a separator. After that it lists the
 * project's sessions, sorted by name and data source, keeping only those whose DBMS dialect can be
 * associated with a file.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionSelectDropDown extends DefaultActionGroup {
  public SessionSelectDropDown(@NotNull Project project, @Nullable DatabaseSession currentSession) {
    ActionManager am = ActionManager.getInstance();
    add(am.getAction("NewSession"));
    if (currentSession != null)
      add(am.getAction("DeselectSession"));

    addSeparator();
    // Data sources are keyed by unique id so each session can be matched to its data source
    // through getDataSourceUniqueId.
    Map<String, ? extends ConnectableDataSource> dsById = 
      DataSourceManager.getDataSourcesMap(project, ConnectableDataSource.class);
    // The sort uses the comparator's name and data-source order, resolving data sources through
    // the same map.
    List<DatabaseSession> sessions = DatabaseSessionManager.getInstance(project)
        .findAll().stream()
          .sorted(DatabaseSession.nameAndDataSourceComparator(dsById::get))
          .toList();
    
    for (DatabaseSession session : sessions) {
      ConnectableDataSource ds = dsById.get(session.getDataSourceUniqueId());
      DatabaseDialect dialect = DatabaseDialect.EP.forDbms(ds.getDbms());
      // Sessions whose dialect cannot be associated with a file are left out of the list.
      if (dialect.canAssociateWithFile()) {
        String dsName = ds.getDisplayName();
        // A disposed session is never shown as in progress; otherwise the session manager's busy
        // state decides.
        boolean inProgress = !session.isDisposed() &&
            DatabaseSessionManager.getInstance(project).isBusy(session);
        add(new SessionSelectItem(session, dsName, inProgress));
      }
    }
  }
}
