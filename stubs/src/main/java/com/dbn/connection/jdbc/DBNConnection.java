// Stand-in for DB Navigator's DBNConnection: a JDBC connection wrapping the driver's one.
package com.dbn.connection.jdbc;

import java.sql.Connection;

public interface DBNConnection extends Connection {
  Connection getInner();
}
