// Stand-in for DB Navigator's ConnectionDatabaseSettings: URL, driver and authentication of a DBN connection.
package com.dbn.connection.config;

import com.dbn.connection.AuthenticationType;

import java.io.File;

public interface ConnectionDatabaseSettings {
  String getConnectionUrl();

  /** The driver class name. */
  String getDriver();

  File getDriverLibraryFile();

  AuthenticationInfo getAuthenticationInfo();

  interface AuthenticationInfo {
    AuthenticationType getType();

    String getUser();

    String getPassword();
  }
}
