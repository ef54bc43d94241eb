// Stand-in for DB Navigator's ConnectionConfigListener: changes of DBN's connection settings.
package com.dbn.connection.config;

import com.dbn.connection.ConnectionId;
import com.intellij.util.messages.Topic;

public interface ConnectionConfigListener {
  Topic<ConnectionConfigListener> TOPIC = Topic.create("Connection changed", ConnectionConfigListener.class);

  default void connectionsChanged() {
  }

  default void connectionRemoved(ConnectionId connectionId) {
  }

  default void connectionChanged(ConnectionId connectionId) {
  }

  default void connectionNameChanged(ConnectionId connectionId) {
  }
}
