/*
 * Narrows the generic connectable data source to JDBC: getConnection returns a JDBC holder, and
 * the untyped unwrapConnection casts to Connection and delegates to the typed overload, which by
 * default returns its argument unchanged.
 */
package com.obriro.database.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public interface JdbcDataSource extends ConnectableDataSource<Connection, JdbcDataSource.ConnectionHolder> {

  @Override
  @NotNull
  ConnectionHolder getConnection() throws SQLException;

  @Override
  @NotNull
  default Class<Connection> getConnectionClass() {
    return Connection.class;
  }

  @NotNull
  default Connection unwrapConnection(@NotNull Connection connection) {
    return connection;
  }

  @Override
  default @NotNull Object unwrapConnection(@NotNull Object connection) {
    // Throws ClassCastException for an object that is not a java.sql.Connection.
    return unwrapConnection((Connection) connection);
  }

  interface ConnectionHolder extends ConnectableDataSource.ConnectionHolder<Connection> {
  }
}
