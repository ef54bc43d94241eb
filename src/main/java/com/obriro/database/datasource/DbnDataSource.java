/*
 * Exposes a DB Navigator connection, reached through a ConnectionRef, as a JDBC data source with a
 * generic model. Name, icon, connectability and DBMS are read from the connection handler on each
 * call rather than cached. getConnection borrows a pooled connection and wraps it in a private
 * holder; releaseConnection and closeConnection accept only that holder type and hand its
 * connection back to the same handler. extractConfig copies the handler's URL, driver, library
 * paths and credentials into a plain record.
 */
package com.obriro.database.datasource;

import com.dbn.connection.AuthenticationType;
import com.dbn.connection.ConnectionHandler;
import com.dbn.connection.ConnectionRef;
import com.dbn.connection.config.ConnectionDatabaseSettings;
import com.dbn.connection.info.ConnectionInfo;
import com.dbn.connection.jdbc.DBNConnection;
import com.obriro.database.dialects.generic.model.impl.GenericModelImpl;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.intellij.database.Dbms;
import com.intellij.database.model.NameVersion;
import com.intellij.database.util.Version;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source implementation backed by a DB Navigator connection.
 */
public class DbnDataSource extends BasicDataSource implements JdbcDataSource {
  /**
   * The only per-instance state: identity, equality, hashing and every handler lookup come from
   * it. Results of get() may be null and are checked; results of ensure() are used directly.
   */
  @NotNull private final ConnectionRef connectionRef;
  private static final Logger LOG = Logger.getInstance(DbnDataSource.class);

  public DbnDataSource(@NotNull ConnectionRef connectionRef) {
    this.connectionRef = connectionRef;
    // Data sources built on the same connection id share one unique id.
    setUniqueId(connectionRef.getConnectionId().id());
  }

  @NotNull
  @Override
  protected BasicModel createModel() {
    // Called from the base constructor before connectionRef is assigned, so it builds the model
    // without touching instance fields.
    return GenericModelImpl.META.newModel();
  }

  @Override
  public @NotNull String getName() {
    // Read from the handler on each call, so a name changed in DB Navigator shows up here without
    // any refresh.
    return connectionRef.getReference().ensure().getName();
  }

  @Override
  public void setName(@NotNull String name) {
    // DBN does not support setting the name
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public @NotNull String getManagerName() { return "DB Navigator"; }

  @Override
  public @NotNull NameVersion getDatabaseVersion() { return NameVersion.UNKNOWN; }

  @Override
  public @NotNull Dbms getDbms() {
    // The URL comes from the live connection info when present, otherwise from the handler's saved
    // database settings.
    String urlFromDatabaseSettings = null;
    ConnectionInfo connectionInfo = connectionRef.ensure().getConnectionInfo();
    if (connectionInfo != null)
      urlFromDatabaseSettings = connectionInfo.getUrl();
    else {
      ConnectionHandler connectionHandler = connectionRef.get();
      if (connectionHandler != null) {
        ConnectionDatabaseSettings databaseSettings = connectionHandler.getSettings().getDatabaseSettings();
        if (databaseSettings != null) urlFromDatabaseSettings = databaseSettings.getConnectionUrl();
      }
    }

    Dbms dbms = Dbms.fromString(urlFromDatabaseSettings);
    // The driver name is used as a fallback only when connection info exists; a URL-less source
    // with no info stays whatever Dbms.fromString makes of null.
    if (dbms == Dbms.UNKNOWN && connectionInfo != null) dbms = Dbms.fromString(connectionInfo.getDriverName());
    return dbms;
  }

  @Override
  public @NotNull Version getVersion() { return Version.ZERO; }

  // the JDBC introspection reads JDBC settings
  @Override
  public @NotNull IntrospectionSettings getIntrospectionSettings() { return JdbcIntrospectionSettings.DEFAULT; }

  @Override
  public Icon getBaseIcon() { return connectionRef.ensure().getIcon(); }

  @Override
  public boolean canConnectNow() {
    ConnectionHandler connectionHandler = connectionRef.get();
    // True only when a handler exists, is enabled, and either is already connected or is able to
    // connect.
    return connectionHandler != null && connectionHandler.isEnabled() && (connectionHandler.isConnected() || connectionHandler.canConnect());
  }

  /**
   * Not supported by this data source.
   *
   * @param propsOurs ignored
   * @return never returns normally
   */
  @Override
  public @Nullable String testConnection(Properties propsOurs) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public @NotNull JdbcDataSource.ConnectionHolder getConnection() throws SQLException {
    ConnectionHandler connectionHandler = connectionRef.get();
    if (connectionHandler == null) {
      throw new SQLException("Can't connect, data source unavailable: %s".formatted(connectionRef));
    }

    DBNConnection dbnConnection = connectionHandler.getPoolConnection(true);

    // The holder pairs the borrowed pool connection with the handler's own ref.
    return new ConnectionHolderImpl(connectionHandler.ref(), dbnConnection);
  }

  @Override
  public void releaseConnection(@NotNull JdbcDataSource.ConnectionHolder connection) {
    ConnectionHandler connectionHandler = connectionRef.get();
    // Unlike closeConnection, a missing handler here only logs a warning and returns, so the
    // connection is not handed back.
    if (connectionHandler == null) {
      LOG.warn("Can't release connection, data source unavailable: %s".formatted(connectionRef));
      return;
    }

    // Holders not created by getConnection cast to null and are rejected; the handler check comes
    // first, so a foreign holder on an unavailable source only warns.
    var impl = ObjectUtils.tryCast(connection, ConnectionHolderImpl.class);
    if (impl == null) {
      throw new IllegalArgumentException("Can't release a foreign connection: " + connection);
    }

    // Returns the connection to the handler's pool for reuse without closing it.
    connectionHandler.freePoolConnection(impl.getDbnConnection());
  }

  @Override
  public void closeConnection(@NotNull JdbcDataSource.ConnectionHolder connection) {
    ConnectionHandler connectionHandler = connectionRef.get();
    if (connectionHandler == null) {
      throw new IllegalStateException("Can't close, data source unavailable: %s".formatted(connectionRef));
    }

    var impl = ObjectUtils.tryCast(connection, ConnectionHolderImpl.class);
    if (impl == null) {
      throw new IllegalArgumentException("Can't close a foreign connection: " + connection);
    }

    // Closes the connection through the handler instead of returning it to the pool.
    connectionHandler.closeConnection(impl.getDbnConnection());
  }

  @Override
  public @NotNull Connection unwrapConnection(@NotNull java.sql.Connection connection) {
    // A DBNConnection wraps the driver's connection, and getInner returns that inner connection;
    // any other connection goes to the interface default.
    if (connection instanceof DBNConnection) {
      DBNConnection wrapped = (DBNConnection) connection;
      return wrapped.getInner();
    }
    return JdbcDataSource.super.unwrapConnection(connection);
  }

  //----------------------------------
  // Ancillary classes
  //----------------------------------

  private static class ConnectionHolderImpl implements JdbcDataSource.ConnectionHolder {
    @NotNull private final ConnectionRef connectionRef;
    @NotNull private final DBNConnection dbnConnection;

    ConnectionHolderImpl(@NotNull ConnectionRef connectionRef, @NotNull DBNConnection dbnConnection) {
      this.connectionRef = connectionRef;
      this.dbnConnection = dbnConnection;
    }

    @NotNull
    ConnectionRef getConnectionRef() {
      return connectionRef;
    }

    @NotNull
    DBNConnection getDbnConnection() {
      return dbnConnection;
    }

    @Override
    public @NotNull Connection getConnection() {
      // Returns the DB Navigator wrapper; callers that need the driver's own connection pass it
      // through unwrapConnection.
      return dbnConnection;
    }

    @Override
    public String toString() {
      return "ConnectionHolderImpl{" +
          "connectionRef=" + connectionRef +
          ", dbnConnection=" + dbnConnection +
          '}';
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DbnDataSource that = (DbnDataSource) o;
    // Two instances on equal refs are equal regardless of model, listeners or read-only flag.
    return Objects.equals(connectionRef, that.connectionRef);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(connectionRef);
  }

  @Override
  public String toString() {
    return "DbnDataSource{" +
        "connectionRef=" + connectionRef +
        '}';
  }

  /**
   * When the handler is unavailable, every string field is null, the path list is empty and the
   * strategy is NEVER.
   */
  public record ExtractedDbnConfig(String url, String driver, List<String> driverLibPaths,
                                   String user, String password, SavePasswordStrategy savePasswordStrategy) {}

  public ExtractedDbnConfig extractConfig() {
    ConnectionHandler connectionHandler = connectionRef.get();

    if (connectionHandler != null) {
      ConnectionDatabaseSettings databaseSettings = connectionHandler.getSettings().getDatabaseSettings();

      String url = databaseSettings.getConnectionUrl();
      String driver = databaseSettings.getDriver(); // the class name of the driver
      List<String> driverLibPaths = new ArrayList<>();
      // A directory stands for its entries, e.g. a folder holding two jars yields both paths; a
      // plain file yields its own path; a null listing leaves the list empty.
      File driverLibraryFile = databaseSettings.getDriverLibraryFile();
      if (driverLibraryFile != null) {
        File[] files = {driverLibraryFile};
        // A directory stands for all the files it contains
        if (driverLibraryFile.isDirectory()) files = driverLibraryFile.listFiles();
        if (files != null) {
          // This list cannot be modified, while the empty lists from the other branches can.
          driverLibPaths = Arrays.stream(files).map(File::getPath).toList();
        }
      }
      String username = databaseSettings.getAuthenticationInfo().getUser();
      String password = databaseSettings.getAuthenticationInfo().getPassword();

      // USER_PASSWORD maps to ALWAYS and any other authentication type to NEVER; user and password
      // are copied either way.
      SavePasswordStrategy savePasswordStrategy = databaseSettings.getAuthenticationInfo().getType() == AuthenticationType.USER_PASSWORD ? SavePasswordStrategy.ALWAYS : SavePasswordStrategy.NEVER;

      return new ExtractedDbnConfig(url, driver, driverLibPaths, username, password, savePasswordStrategy);
    }

    return new ExtractedDbnConfig(null, null, new ArrayList<>(), null, null, SavePasswordStrategy.NEVER);
  }
}
