/*
 * Declares the project-level API for named database sessions tied to data sources: creating and
 * configuring them, connecting and disconnecting, committing or rolling back, running work on
 * their connections, and linking editor files to them. Long-running operations return a Future.
 * Work is passed in as an action that receives a ConnectionSupplier rather than a bare connection.
 * A message-bus topic carries Listener callbacks for lifecycle, naming, connection, execution and
 * file-association events. The instance is obtained as a project service.
 */
package com.obriro.database.execution2;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnstableApiUsage")
public interface DatabaseSessionManager {

    /**
     * Subscribers connect to the project message bus with this topic to receive the Listener
     * callbacks declared below.
     */
    Topic<Listener> TOPIC = new Topic<>("DATABASE_SESSION_TOPIC", Listener.class);

    //region service

    @NotNull
    static DatabaseSessionManager getInstance(final @NotNull Project project) {
        // The service is looked up by the implementation class, so that class must be the one
        // registered as the project service; the interface type is returned through it.
        return project.getService(DatabaseSessionManagerImpl.class);
    }

    //endregion

    @NotNull Future<DatabaseSession> createSession(
        final @NotNull String name,
        final @NotNull String dataSourceId,
        final boolean isDefault,
        final @NotNull DatabaseSessionConfig config
    );

    @NotNull Future<DatabaseSession> configureSession(
        final @NotNull DatabaseSession session,
        final @NotNull DatabaseSessionConfig config
    );

    void setNotifierEnabled(final boolean enabled);

    void setSessionName(final @NotNull DatabaseSession session, final @NotNull String name);

    void setAutoConnect(final @NotNull DatabaseSession session, final boolean autoConnect);

    @NotNull
    String getNextName(final @NotNull String dataSourceId, final @NotNull String prefix);

    @Nullable
    DatabaseSession findSession(final @NotNull String name);

    @Nullable
    DatabaseSession findSessionByFile(@NotNull VirtualFile virtualFile);

    @NotNull List<DatabaseSession> findSessionByDataSourceId(final @NotNull String dataSourceId);

    @NotNull DatabaseSession getDefaultSessionByDataSourceId(final @NotNull String dataSourceId);

    @NotNull List<DatabaseSession> findAll();

    void deleteSession(final @NotNull DatabaseSession session);

    @NotNull Future<Void> connect(final @NotNull DatabaseSession session);

    @NotNull Future<Void> disconnect(final @NotNull DatabaseSession session);

    void registerChildDisposable(final @NotNull DatabaseSession session, final @NotNull Disposable disposable);

    void commit(final @NotNull DatabaseSession session);

    void rollback(final @NotNull DatabaseSession session);

    <T> @NotNull Future<T> execute(
        final @NotNull DatabaseSession session,
        final @NotNull com.obriro.database.execution2.DatabaseSessionManager.ExecutionAction<T, ?> action,
        final @Nullable Runnable postRunnable,
        final @NotNull String taskDescription,
        final boolean showProgress
    );

    <T> @NotNull Future<T> executeSilently(
        final @NotNull DatabaseSession session,
        final @NotNull com.obriro.database.execution2.DatabaseSessionManager.SilentExecutionAction<T, ?> action
    );

    boolean isBusy(final @NotNull DatabaseSession session);

    @NotNull List<@NotNull VirtualFile> getFileAssociations(final @NotNull DatabaseSession session);

    void setFileAssociation(final @NotNull DatabaseSession session, final @NotNull VirtualFile virtualFile);

    @Deprecated
    void replaceFileAssociation(final @NotNull DatabaseSession session, final @NotNull VirtualFile virtualFile);

    boolean removeFileAssociation(final @NotNull DatabaseSession session, final @NotNull VirtualFile virtualFile);

    @Nullable
    Object getSessionContext(@NotNull DatabaseSession session);

    void putSessionContext(@NotNull DatabaseSession session, @Nullable Object sessionContext);

    /**
     * Every callback has an empty default body, so a subscriber overrides only the events it
     * needs; onSessionAssociationChanged alone accepts a null session.
     */
    interface Listener extends EventListener {

        default void onSessionAssociationChanged(final @Nullable DatabaseSession session, final @NotNull VirtualFile file) {
        }

        default void onSessionCreated(final @NotNull DatabaseSession session) {
        }

        default void onSessionDeleted(final @NotNull DatabaseSession session) {
        }

        default void onSessionNameChanged(final @NotNull DatabaseSession session) {
        }

        default void onSessionConnectionChanged(final @NotNull DatabaseSession session) {
        }

        default void onSessionExecutionStarted(final @NotNull DatabaseSession session) {
        }

        default void onSessionExecutionFinished(final @NotNull DatabaseSession session) {
        }
    }

    /**
     * Gives an action access to its connection as a plain Object; getConnection may throw any
     * checked exception, which the caller must handle or propagate.
     */
    interface ConnectionSupplier {

        @NotNull
        Object getConnection() throws Exception;

        boolean isConnected();

        @NotNull
        default <CONN> CONN getConnection(final Class<CONN> connectionClass) throws Exception {
            // Class.cast throws ClassCastException when the supplied connection is not an instance
            // of connectionClass, so the requested type must match what the supplier actually
            // holds.
            return connectionClass.cast(getConnection());
        }
    }

    /**
     * The EX type parameter lets a lambda declare one checked exception of its choosing without
     * wrapping it; the ProgressIndicator is there for reporting progress or checking cancellation.
     */
    @FunctionalInterface
    interface ExecutionAction<T, EX extends Exception> {

        T execute(final @NotNull ConnectionSupplier connectionSupplier, final @NotNull ProgressIndicator progress)
            throws EX;
    }

    /**
     * Same contract as ExecutionAction but without a progress indicator, matching the shape
     * executeSilently accepts.
     */
    @FunctionalInterface
    interface SilentExecutionAction<T, EX extends Exception> {

        T execute(final @NotNull ConnectionSupplier connectionSupplier)
            throws EX;
    }
}
