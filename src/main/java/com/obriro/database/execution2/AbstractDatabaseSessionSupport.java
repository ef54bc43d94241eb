/*
 * Adapts the untyped DatabaseSessionSupport operations to a driver-specific connection type CONN.
 * Each public operation passes its Object connection through checkConnection, which tests it
 * against getConnectionClass and casts it. The operation then delegates to the matching protected
 * do-method that subclasses implement. As a result, subclass code receives only connections of its
 * own type and needs no casts of its own.
 */
package com.obriro.database.execution2;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDatabaseSessionSupport<CONN> implements DatabaseSessionSupport {

  @Override
  @NotNull
  public abstract Class<CONN> getConnectionClass();

  @Override
  public void setConfigParameter(@NotNull Object connection, @NotNull DatabaseSessionConfig.KeyId key, @NotNull Object newValue) throws Exception {
    doSetConfigParameter(checkConnection(connection), key, newValue);
  }

  protected abstract void doSetConfigParameter(@NotNull CONN connection, @NotNull DatabaseSessionConfig.KeyId key,
                                               @NotNull Object newValue) throws Exception;

  @Override
  public void commit(@NotNull Object connection) throws Exception {
    doCommit(checkConnection(connection));
  }

  protected abstract void doCommit(@NotNull CONN connection) throws Exception;

  @Override
  public void rollback(@NotNull Object connection) throws Exception {
    doRollback(checkConnection(connection));
  }

  protected abstract void doRollback(@NotNull CONN connection) throws Exception;

  @Override
  public void cleanup(@NotNull Object connection) throws Exception {
    doCleanup(checkConnection(connection));
  }

  protected abstract void doCleanup(@NotNull CONN connection) throws Exception;

  @Override
  public void abort(@NotNull Object connection, Executor executor) throws Exception {
    doAbort(checkConnection(connection), executor);
  }

  protected abstract void doAbort(@NotNull CONN connection, Executor executor) throws Exception;

  /**
   * keepAliveQuery may be null and is handed to doKeepAlive as it is.
   */
  @Override
  public void keepAlive(@NotNull Object connection, @Nullable String keepAliveQuery) throws Exception {
    doKeepAlive(checkConnection(connection), keepAliveQuery);
  }

  protected abstract void doKeepAlive(@NotNull CONN connection, @Nullable String keepAliveQuery) throws Exception;

  /**
   * Throws IllegalArgumentException for any connection that is not an instance of
   * getConnectionClass, before the do-method runs, so the cast after the check cannot fail.
   * Example: with CONN as java.sql.Connection, passing a String throws with a message naming
   * java.sql.Connection and the string's value.
   */
  @NotNull
  private CONN checkConnection(@NotNull Object connection) {
    Class<CONN> connectionClass = getConnectionClass();
    if (!connectionClass.isInstance(connection)) {
      throw new IllegalArgumentException("Connection of type %s expected, put %s passed".formatted(connectionClass.getName(), connection));
    }
    return connectionClass.cast(connection);
  }
}
