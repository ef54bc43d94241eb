/*
 * Project-level service that turns database session and data source events into updates of the
 * Services view and the structure tree. The constructor subscribes to both topics and then builds
 * a SessionContext for each session that already exists; new sessions get theirs in
 * onSessionCreated. A rename, a connection change or an execution start or finish refreshes only
 * that session's node through a changed event. Creation, deletion and association changes reset
 * the whole contributor tree. Data source events also schedule solution refreshes and structure
 * tree updates on the UI thread through invokeLater.
 */
package com.obriro.database.execution;

import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.ui.treeview.DbStructureTreeService;
import com.obriro.database.util.SolutionUtil;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.execution.services.ServiceEventListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class ProjectEventListenerImpl implements ProjectEventListener {
  @NotNull
  private final Project project;

  public ProjectEventListenerImpl(@NotNull Project project) {
    this.project = project;
    // Subscribes before scanning existing sessions, using a separate bus connection for each
    // topic.
    this.project.getMessageBus().connect().subscribe(DatabaseSessionManager.TOPIC, this);
    this.project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, this);
    DatabaseSessionManager.getInstance(project).findAll().forEach(this::createSessionContext);
  }

  @Override
  public void onSessionCreated(@NotNull DatabaseSession session) {
    // The context is registered before the reset is published; syncPublisher delivers the reset
    // right away, so handlers already see the new context.
    createSessionContext(session);
    fireServiceResetEvent();
  }

  @Override
  public void onSessionNameChanged(@NotNull DatabaseSession session) {
    fireServiceChangedEvent(session);
  }

  /**
   * A file moving to another session, or to none, can change several nodes, so the whole tree is
   * reset rather than one session's node.
   */
  @Override
  public void onSessionAssociationChanged(@Nullable DatabaseSession session, @NotNull VirtualFile file) {
    fireServiceResetEvent();
  }

  @Override
  public void onSessionConnectionChanged(@NotNull DatabaseSession session) {
    fireServiceChangedEvent(session);
  }

  @Override
  public void onSessionDeleted(@NotNull DatabaseSession session) {
    fireServiceResetEvent();
  }

  @Override
  public void onSessionExecutionStarted(@NotNull DatabaseSession session) {
    fireServiceChangedEvent(session);
  }

  @Override
  public void onSessionExecutionFinished(@NotNull DatabaseSession session) {
    fireServiceChangedEvent(session);
  }

  @Override
  public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    fireServiceResetEvent();
    // The Services reset happens at once, while the solution refresh is deferred to the UI thread.
    ApplicationManager.getApplication().invokeLater(() -> {
      SolutionUtil.refreshSolution(project);
    });
  }

  @Override
  public <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    fireServiceResetEvent();
    ApplicationManager.getApplication().invokeLater(() -> {
      // The removed source's explorer is dropped by unique id before the solution refresh runs,
      // both in the same deferred task.
      var dbStructureService = DbStructureTreeService.getInstance(project);
      dbStructureService.removeDataSourceExplorer(dataSource.getUniqueId());
      SolutionUtil.refreshSolution(project);
    });
  }

  @Override
  public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource) {
    fireServiceResetEvent();
    ApplicationManager.getApplication().invokeLater(() -> {
      SolutionUtil.refreshSolution(project);
    });
  }


  /**
   * This overload carries change details and only updates the structure explorer; it sends no
   * Services event, and a null data source does nothing.
   */
  @Override
  public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource, @Nullable DataSourceChangeInfo changes) {
    if (dataSource != null) {
      ApplicationManager.getApplication().invokeLater(() -> {
        DbStructureTreeService.getInstance(project).updateDataSourceExplorer(dataSource.getUniqueId(), changes);
      });
    }
  }


  private void createSessionContext(@NotNull DatabaseSession session) {
    DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
    SessionContext context = new SessionContext(project, session);
    // Stores the context for later lookup, then ties its disposal to the session so it does not
    // outlive the session.
    sessionManager.putSessionContext(session, context);
    sessionManager.registerChildDisposable(session, context);
  }

  private void fireServiceResetEvent() {
    ServiceEventListener statusManager = project.getMessageBus().syncPublisher(ServiceEventListener.TOPIC);
    // The reset is scoped to DatabaseServiceContributor, so only that contributor's tree is
    // rebuilt.
    statusManager.handle(ServiceEventListener.ServiceEvent.createResetEvent(DatabaseServiceContributor.class));
  }

  private void fireServiceChangedEvent(@NotNull Object changedObject) {
    ServiceEventListener statusManager = project.getMessageBus().syncPublisher(ServiceEventListener.TOPIC);
    // A SERVICE_CHANGED event names one object, here the session, so only its node is refreshed.
    statusManager.handle(ServiceEventListener.ServiceEvent.createEvent(
      ServiceEventListener.EventType.SERVICE_CHANGED,
      changedObject,
      DatabaseServiceContributor.class
    ));
  }
}
