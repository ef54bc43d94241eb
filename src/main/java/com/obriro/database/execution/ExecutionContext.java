/*
 * Holds everything one run of SQL or Mongo queries needs: the project, the source file, the
 * session and the execution type, plus typed extra values stored as user data under the static
 * keys. The main constructor stores the executables and decides whether result sets may be edited
 * by looking up the session's data source and its data access provider. The other two constructors
 * wrap a single executable or none. getSqls and getParameters both derive from the same
 * executables list, so their entries line up by index. replaceExecutable and replaceType change
 * the context in place.
 */
package com.obriro.database.execution;

import com.obriro.database.dataaccess.DataAccessProvider;
import com.obriro.database.execution2.DatabaseExecutionParameters;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.explain.ExplainPlanProvider;
import com.obriro.database.model.basic.BasicElement;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.bson.conversions.Bson;
import org.jetbrains.annotations.NotNull;

public class ExecutionContext extends UserDataHolderBase {
  public static final Key<List<Executable>> EXECUTABLES = Key.create("ExecutionContext.EXECUTABLES_LIST");
  public static final Key<ResultsTarget> RESULT_TARGET = Key.create("ExecutionContext.RESULT_TARGET");
  public static final Key<ExplainPlanProvider.ExplainPlanOptions> EXPLAIN_ANALYZE_OPTION = Key.create("ExecutionContext.EXPLAIN_PLAN_OPTIONS");
  public static final Key<DatabaseSession> DATABASE_SESSION = Key.create("ExecutionContext.DATABASE_SESSION");
  public static final Key<BasicElement> BASIC_ELEMENT = Key.create("ExecutionContext.BasicElement");
  /**
   * Starts false in the constructor and is raised only when the data access provider reports
   * support for result set updates; isReadOnly reads it.
   */
  public static final Key<Boolean> RESULT_SET_UPDATABLE = Key.create("ExecutionContext.RESULT_SET_UPDATABLE");

  public static final Key<String> MONGO_COLLECTION_NAME = Key.create("ExecutionContext.MONGO_COLLECTION_NAME");
  public static final Key<String> MONGO_DATABASE_NAME = Key.create("ExecutionContext.MONGO_DATABASE_NAME");
  public static final Key<Bson> MONGO_FILTER = Key.create("ExecutionContext.MONGO_FILTER");
  public static final Key<Bson> MONGO_SORT = Key.create("ExecutionContext.MONGO_SORT");

  private final Project project;
  private final VirtualFile virtualFile;
  private final DatabaseSession session;
  /**
   * Not final because replaceType may switch it after construction, which also changes what
   * isReadOnly returns.
   */
  private ExecutionType type;


  public ExecutionContext(@NotNull Project project, @NotNull VirtualFile virtualFile, @NotNull DatabaseSession session,
                          @NotNull ExecutionType type, @NotNull List<Executable> executables) {
    this.project = project;
    this.virtualFile = virtualFile;
    this.type = type;
    this.session = session;
    putUserData(EXECUTABLES, executables);
    // False by default, so a missing data source or provider leaves the context read-only.
    putUserData(RESULT_SET_UPDATABLE, false);
    RawDataSource dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
    if (dataSource != null) {
      DataAccessProvider provider = DataAccessProvider.findByDbms(dataSource.getDbms());
      if (provider != null) {
        putUserData(RESULT_SET_UPDATABLE, provider.supportsResultSetUpdates());
      }
    }
    // Every new context starts with BY_SETTINGS; callers override it with put(RESULT_TARGET, ...).
    putUserData(RESULT_TARGET, ResultsTarget.BY_SETTINGS);
  }


  public ExecutionContext(@NotNull Project project, @NotNull VirtualFile virtualFile, @NotNull DatabaseSession session,
                          @NotNull ExecutionType type, @NotNull Executable executable) {
    // List.of builds an immutable one-element list and rejects a null element.
    this(project, virtualFile, session, type, List.of(executable));
  }


  public ExecutionContext(@NotNull Project project, @NotNull VirtualFile virtualFile, @NotNull DatabaseSession session,
                          @NotNull ExecutionType type) {
    this(project, virtualFile, session, type, List.of());
  }

  public Project getProject() {
    return project;
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return virtualFile;
  }

  @NotNull
  public ExecutionType getType() {
    return type;
  }

  @NotNull
  public DatabaseSession getSession() {
    return session;
  }

  public <T> void put(@NotNull Key<T> key, T value) {
    putUserData(key, value);
  }

  public <T> T get(@NotNull Key<T> key) {
    return getUserData(key);
  }


  public List<@NotNull Executable> getExecutables() {
    // Falls back to an empty list if the entry was cleared, for example by put(EXECUTABLES, null).
    return getUserData(EXECUTABLES) == null ? List.of() : getUserData(EXECUTABLES);
  }

  public List<String> getSqls() {
    return getExecutables().stream()
      .map(Executable::getSql)
      .toList();
  }

  public List<DatabaseExecutionParameters> getParameters() {
    return getExecutables().stream()
      .map(ex -> new DatabaseExecutionParameters(ex.isNativeParams() ? Collections.emptyList() : ex.getParams()))
      .toList();
  }

  public boolean isReadOnly() {
    Boolean aBoolean = getUserData(RESULT_SET_UPDATABLE);
    // Read-only if the type is an explain type or the flag is explicitly false; a null flag counts
    // as updatable. Example: CURSOR with flag true gives false, EXPLAIN_CURSOR with flag true
    // gives true, CURSOR with flag false gives true.
    return type.isReadOnly() || Boolean.FALSE.equals(aBoolean);
  }

  public void replaceExecutable(@NotNull Executable executable) {
    // Replaces the whole list, so after this getSqls and getParameters each return a single entry.
    put(EXECUTABLES, List.of(executable));
  }

  public void replaceType(@NotNull ExecutionType type) {
    this.type = type;
  }

  public enum ResultsTarget {EDITOR_TAB, SERVICE_TAB, BY_SETTINGS, BY_SETTINGS_INVERTED }
}
