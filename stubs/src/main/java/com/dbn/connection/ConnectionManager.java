// Stand-in for DB Navigator's ConnectionManager: the connections a DB Navigator user configured in a project, a plain
// list that its own API fills; each change is published on DBN's ConnectionConfigListener topic.
package com.dbn.connection;

import com.dbn.connection.config.ConnectionConfigListener;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionManager {
  private static final Map<Project, ConnectionManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private final List<ConnectionHandler> connections = new CopyOnWriteArrayList<>();

  private ConnectionManager(Project project) {
    this.project = project;
  }

  public static ConnectionManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, ConnectionManager::new);
  }

  public List<ConnectionHandler> getConnections() {
    return List.copyOf(connections);
  }

  public ConnectionHandler getConnection(ConnectionId connectionId) {
    return connections.stream().filter(c -> c.ref().getConnectionId().equals(connectionId)).findFirst().orElse(null);
  }

  /** Adds a connection, or replaces the one of the same id (its settings changed). */
  public void setConnection(ConnectionHandler connection) {
    ConnectionId id = connection.ref().getConnectionId();
    connections.removeIf(c -> c.ref().getConnectionId().equals(id));
    connections.add(connection);
    project.getMessageBus().syncPublisher(ConnectionConfigListener.TOPIC).connectionChanged(id);
  }

  public void removeConnection(ConnectionId connectionId) {
    if (connections.removeIf(c -> c.ref().getConnectionId().equals(connectionId))) {
      project.getMessageBus().syncPublisher(ConnectionConfigListener.TOPIC).connectionRemoved(connectionId);
    }
  }
}
