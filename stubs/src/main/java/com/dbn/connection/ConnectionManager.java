// Stand-in for DB Navigator's ConnectionManager: DB Navigator is absent here, so it has no connections.
package com.dbn.connection;

import com.intellij.openapi.project.Project;

import java.util.List;

public class ConnectionManager {
  private static final ConnectionManager NONE = new ConnectionManager();

  public static ConnectionManager getInstance(Project project) {
    return NONE;
  }

  public List<ConnectionHandler> getConnections() {
    return List.of();
  }

  public ConnectionHandler getConnection(ConnectionId connectionId) {
    return null;
  }
}
