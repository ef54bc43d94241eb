package com.obriro.database.datasource;

import com.obriro.database.model.basic.BasicModel;
import com.intellij.database.model.RawDataSource;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface defining 'raw' connection abilities of a data source:
 * obtaining, releasing and closing connections to the underlying database.
 *
 * @param <C> connection type
 * @param <H> holder of a connection of type {@code C}
 */

public interface ConnectableDataSource<C, H extends ConnectableDataSource.ConnectionHolder<C>> extends RawDataSource {
  /**
   * Answers whether the data source is able to connect to the original database at the present stage
   *
   * @return {@code true} if the data source can connect now, {@code false} otherwise
   */
  @Deprecated
  boolean canConnectNow();

  /**
   * Reserves a data source connection
   *
   * @return the data source-specific connection holder that stores inside the reserved connection
   * @throws Exception if it is impossible to obtain a connection
   */
  @NotNull H getConnection() throws Exception;

  /**
   * Ensures the connection utilized by the data source be reusable
   * Implementation hint: do not close the connection
   *
   * @param connection data source-specific connection holder that stores inside a service-specific reserved connection
   */
  void releaseConnection(@NotNull H connection);

  /**
   * Ensures the original database connection be closed
   * Implementation hint: invoke close() method
   *
   * @param connection data source-specific connection holder that stores inside a service-specific reserved connection
   */
  void closeConnection(@NotNull H connection);

  /**
   * Declares the class to represent this data source's connection
   *
   * @return the connection class the data source depends on
   */
  @NotNull Class<?> getConnectionClass();

  /**
   * Narrows the model type so callers always get a BasicModel, never null.
   */
  @Override
  @NotNull
  BasicModel getModel();

  /**
   * Replaces the model this data source holds; the argument must not be null.
   */
  void setModel(@NotNull BasicModel model);

  /**
   * Resolves the underlying connection of the given connection.
   *
   * @param connection connection to unwrap
   * @return unwrapped connection; by default the connection itself
   */
  default @NotNull Object unwrapConnection(@NotNull Object connection) {
    // Identity by default; implementations that wrap connections override this to reach the inner
    // connection, as DbnDataSource does for DBNConnection.
    return connection;
  }

  /**
   * Test a connection with given connection properties
   * @param properties properties
   * @return the test result, may be {@code null}
   */
  @Nullable String testConnection(Properties properties);

  /**
   * A holder of a connection
   *
   * @param <C> connection type
   */
  interface ConnectionHolder<C> {
    /**
     * @return the connection embedded in the holder object
     */
    @NotNull C getConnection();
  }
}
