/*
 * Shared lookup keys for execution state. The Key constants tag values stored as user data on
 * IntelliJ data holders, for example the ExecutionContext of a run. The DataKey constants name
 * values that actions read from their data context, such as the SQL toolbar, the database session
 * and the session connect operations.
 */
package com.obriro.database.execution;

import com.obriro.database.execution.runmarker.ExecutionStatus;
import com.obriro.database.execution.ui.SessionConnectOperations;
import com.obriro.database.execution.ui.sqltoolbar.SqlToolbar;
import com.obriro.database.execution2.DatabaseSession;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.util.Key;

public interface ExecutionKeys {
  Key<ExecutionStatus> EXECUTION_STATUS = new Key<>("EXECUTING_STATUS");
  Key<Integer> EXECUTION_TIME = new Key<>("EXECUTION_TIME");
  Key<SqlToolbar> SQL_TOOLBAR_KEY = new Key<>("SQL_TOOLBAR_KEY");
  Key<Boolean> IS_FILTER_EDITOR = new Key<>("IS_FILTER_EDITOR");
  Key<ExecutionContext> EXECUTION_CONTEXT = new Key<>("EXECUTION_CONTEXT");

  DataKey<SqlToolbar> SQL_TOOLBAR = DataKey.create("SQL_TOOLBAR");
  DataKey<DatabaseSession> DATABASE_SESSION = DataKey.create("DATABASE_SESSION");
  DataKey<SessionConnectOperations> SESSION_CONNECT_OPERATIONS = DataKey.create("SESSION_CONNECT_OPERATIONS");
  @Deprecated
  DataKey<DatabaseSession> FILE_DATABASE_SESSION = DataKey.create("FILE_DATABASE_SESSION");

}
