// Stand-in for DB Navigator's ConnectionHandler: one configured DBN connection.
package com.dbn.connection;

import com.dbn.connection.config.ConnectionDatabaseSettings;
import com.dbn.connection.info.ConnectionInfo;
import com.dbn.connection.jdbc.DBNConnection;

import java.sql.SQLException;

import javax.swing.Icon;

public interface ConnectionHandler {
  String getName();

  Icon getIcon();

  ConnectionRef ref();

  ConnectionInfo getConnectionInfo();

  Settings getSettings();

  boolean isEnabled();

  boolean isConnected();

  boolean canConnect();

  DBNConnection getPoolConnection(boolean readonly) throws SQLException;

  void freePoolConnection(DBNConnection connection);

  void closeConnection(DBNConnection connection);

  interface Settings {
    ConnectionDatabaseSettings getDatabaseSettings();
  }
}
