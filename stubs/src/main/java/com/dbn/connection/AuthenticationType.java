// Stand-in for DB Navigator's AuthenticationType.
package com.dbn.connection;

public enum AuthenticationType {
  NONE, USER, USER_PASSWORD, OS_CREDENTIALS
}
