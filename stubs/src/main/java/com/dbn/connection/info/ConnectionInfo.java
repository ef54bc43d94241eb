// Stand-in for DB Navigator's ConnectionInfo: what a DBN connection reported about itself.
package com.dbn.connection.info;

public interface ConnectionInfo {
  String getUrl();

  String getDriverName();
}
