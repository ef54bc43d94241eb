// Stand-in for DB Navigator's ConnectionRef: a reference to a connection handler.
package com.dbn.connection;

public interface ConnectionRef {
  ConnectionId getConnectionId();

  ConnectionRef getReference();

  /** The handler; fails when it is gone. */
  ConnectionHandler ensure();

  /** The handler, or null when it is gone. */
  ConnectionHandler get();
}
