// Stand-in for DB Navigator's ConnectionHandlerImpl: one connection as a DB Navigator user configures it (URL, driver
// class and library, user and password), with its settings, info and reference; it connects with the driver of the
// library file and hands out the JDBC connection wrapped as a DBNConnection.
package com.dbn.connection;

import com.dbn.connection.config.ConnectionDatabaseSettings;
import com.dbn.connection.info.ConnectionInfo;
import com.dbn.connection.jdbc.DBNConnection;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.Icon;

public record ConnectionHandlerImpl(Project project, ConnectionId id, String getName, String getConnectionUrl, String getDriver,
                                    File getDriverLibraryFile, String getUser, String getPassword)
    implements ConnectionHandler, ConnectionHandler.Settings, ConnectionDatabaseSettings,
               ConnectionDatabaseSettings.AuthenticationInfo, ConnectionInfo, ConnectionRef {

  public Icon getIcon() {
    return AllIcons.Nodes.DataTables;
  }

  public ConnectionRef ref() {
    return this;
  }

  public ConnectionInfo getConnectionInfo() {
    return this;
  }

  public Settings getSettings() {
    return this;
  }

  public ConnectionDatabaseSettings getDatabaseSettings() {
    return this;
  }

  public boolean isEnabled() {
    return true;
  }

  public boolean isConnected() {
    return false;
  }

  public boolean canConnect() {
    return true;
  }

  public DBNConnection getPoolConnection(boolean readonly) throws SQLException {
    Properties info = new Properties();
    info.setProperty("user", getUser);
    info.setProperty("password", getPassword);
    Connection inner;
    try {
      ClassLoader loader = new URLClassLoader(new URL[]{getDriverLibraryFile.toURI().toURL()}, getClass().getClassLoader());
      inner = ((Driver) Class.forName(getDriver, true, loader).getDeclaredConstructor().newInstance()).connect(getConnectionUrl, info);
    } catch (ReflectiveOperationException | java.net.MalformedURLException e) {
      throw new SQLException("Can't load driver " + getDriver, e);
    }
    inner.setReadOnly(readonly);
    return (DBNConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DBNConnection.class}, (proxy, method, args) -> {
      if (method.getName().equals("getInner")) return inner;
      try {
        return method.invoke(inner, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }

  public void freePoolConnection(DBNConnection connection) {
    closeConnection(connection);
  }

  public void closeConnection(DBNConnection connection) {
    try {
      connection.close();
    } catch (SQLException ignored) {
    }
  }

  public AuthenticationInfo getAuthenticationInfo() {
    return this;
  }

  public AuthenticationType getType() {
    return AuthenticationType.USER_PASSWORD;
  }

  public String getUrl() {
    return getConnectionUrl;
  }

  public String getDriverName() {
    return getDriver;
  }

  public ConnectionId getConnectionId() {
    return id;
  }

  public ConnectionRef getReference() {
    return this;
  }

  /** The handler configured now under this id (it follows changes of the connection). */
  public ConnectionHandler get() {
    return ConnectionManager.getInstance(project).getConnection(id);
  }

  public ConnectionHandler ensure() {
    ConnectionHandler handler = get();
    if (handler == null) throw new IllegalStateException("Connection is gone: " + id);
    return handler;
  }
}
