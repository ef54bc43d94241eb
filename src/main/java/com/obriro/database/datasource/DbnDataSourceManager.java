/*
 * Exposes the DB Navigator connections of a project as data sources by wrapping each
 * ConnectionHandler from ConnectionManager in a DbnDataSource. The constructor builds the first
 * list and then subscribes to connection configuration events on the project message bus, so the
 * list follows later edits made in DB Navigator. A bulk change rebuilds the whole list, a removal
 * detaches the matching entry, and a single change either updates the known entry or wraps and
 * attaches a new one. Entries are matched by comparing each data source's unique id with the
 * connection id string. Creating, copying, renaming, grouping, adding and removing throw
 * UnsupportedOperationException, while the dialect and language lookups return null.
 */
package com.obriro.database.datasource;

import com.dbn.connection.ConnectionHandler;
import com.dbn.connection.ConnectionId;
import com.dbn.connection.ConnectionManager;
import com.dbn.connection.config.ConnectionConfigListener;
import com.obriro.database.dialects.AbstractDatabaseDialect;
import com.intellij.database.model.DasDataSource;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbnDataSourceManager extends AbstractDataSourceManager<DbnDataSource> {
  public static final String MANAGER_NAME = "DB Navigator";

  public DbnDataSourceManager(@NotNull Project project) {
    super(project, makeDbnDataSources(project));
    // The subscription is made after super has stored the initial list, so the callbacks below
    // always work against the inherited list accessors.
    project.getMessageBus()
        .connect()
        .subscribe(
            ConnectionConfigListener.TOPIC,
            new ConnectionConfigListener() {
              @Override
              public void connectionsChanged() {
                // The whole list is rebuilt from ConnectionManager instead of being diffed, so
                // each entry is a new wrapper after this event.
                List<DbnDataSource> dataSources = makeDbnDataSources(project);
                setDataSources(dataSources);
              }

              @Override
              public void connectionRemoved(ConnectionId connectionId) {
                DbnDataSource ds = find(connectionId);
                if (ds != null) {
                  // An id that matches no entry is ignored, so removing a connection that was
                  // never wrapped has no effect.
                  detachDataSource(ds);
                }
              }

              @Override
              public void connectionChanged(ConnectionId connectionId) {
                DbnDataSource ds = find(connectionId);
                if (ds != null) {
                  updateDataSource(ds, null);
                } else {
                  // A connection not seen before is wrapped and attached; requireNonNull throws
                  // NullPointerException if ConnectionManager no longer knows the id.
                  ds = makeDbnDataSource(project, connectionId);
                  attachDataSource(Objects.requireNonNull(ds));
                }
              }

              // Name changes need no action here, so this event is ignored.
              @Override
              public void connectionNameChanged(ConnectionId connectionId) {}

              // Linear scan over the current list; the first entry whose unique id equals the
              // connection's id string wins, and null means no match.
              private @Nullable DbnDataSource find(ConnectionId connectionId) {
                List<DbnDataSource> dataSources = getDataSources();
                for (DbnDataSource ds : dataSources) {
                  if (ds.getUniqueId().equals(connectionId.id())) {
                    return ds;
                  }
                }
                return null;
              }
            });
  }

  private static @NotNull List<DbnDataSource> makeDbnDataSources(@NotNull Project project) {
    List<DbnDataSource> dbnDataSources = new ArrayList<>();
    ConnectionManager connectionManager = ConnectionManager.getInstance(project);
    List<ConnectionHandler> connectionHandlers = connectionManager.getConnections();
    for (ConnectionHandler connectionHandler : connectionHandlers) {
      dbnDataSources.add(wrap(connectionHandler));
    }
    return dbnDataSources;
  }

  private static @Nullable DbnDataSource makeDbnDataSource(
      @NotNull Project project, @NotNull ConnectionId connectionId) {
    ConnectionManager connectionManager = ConnectionManager.getInstance(project);
    ConnectionHandler connectionHandler = connectionManager.getConnection(connectionId);
    // Returns null when ConnectionManager has no handler for the id.
    if (connectionHandler != null) return wrap(connectionHandler);
    return null;
  }

  private static @NotNull DbnDataSource wrap(@NotNull ConnectionHandler connectionHandler) {
    // The wrapper is built from the handler's ref() object rather than from the handler itself.
    return new DbnDataSource(connectionHandler.ref());
  }

  @Override
  public @Nullable AbstractDatabaseDialect getDatabaseDialect(@NotNull DbnDataSource dataSource) {
    return null;
  }

  @Override
  public @Nullable Language getQueryLanguage(@NotNull DbnDataSource dataSource) {
    return null;
  }

  @Override
  public @Nullable Language getPushedQueryLanguage(@NotNull DbnDataSource dataSource) {
    return null;
  }

  @Override
  public void addDataSource(@NotNull DbnDataSource dataSource) {
    // Entries come only from ConnectionManager through the listener, so direct edits of the list
    // are refused here and in the following methods.
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public void removeDataSource(@NotNull DbnDataSource dataSource) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public boolean isLoading(@NotNull DbnDataSource dataSource) {
    return false;
  }

  @Override
  public @Nullable AnAction getCreateDataSourceAction(
      @NotNull Consumer<? super DbnDataSource> consumer) {
    return null;
  }

  @Override
  public @NotNull DbnDataSource createEmpty() {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public @NotNull DbnDataSource copyDataSource(
      @NotNull String newName, @NotNull DbnDataSource copyFrom) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public void renameDataSource(@NotNull DbnDataSource dataSource, @NotNull String name) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public void setGroupName(@NotNull DbnDataSource dataSource, @Nullable String groupName) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public boolean isMyDataSource(@NotNull Class<? extends DasDataSource> clazz) {
    // True for DbnDataSource and any subclass of it, false for every other DasDataSource type.
    return DbnDataSource.class.isAssignableFrom(clazz);
  }

  @Override
  public @NotNull String getManagerName() {
    return MANAGER_NAME;
  }
}
