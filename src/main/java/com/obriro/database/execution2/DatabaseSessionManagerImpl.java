/*
 * Keeps the project's database sessions: persisted, named and configurable sessions per
 * connectable data source. At runtime each session is paired with a SessionData that holds a
 * one-thread executor, a lazily opened connection and a keep-alive timer. loadState supplies the
 * records, and initializeComponent rebuilds the runtime map from them, drops orphans,
 * auto-connects, ensures default sessions and then listens for data source changes. Work given to
 * execute or executeSilently runs in order on the session's executor with a
 * ConnectionSupplierImpl, whose getConnection opens the connection on first use and rearms
 * keep-alive. The persisted state and the runtime map share the same session objects.
 */
package com.obriro.database.execution2;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.AdvancedSettings;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution2.util.MulticastListenerAdapter;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.util.NamingUtil;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.intellij.util.xmlb.annotations.XMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance per project; the platform saves what getState returns to databaseSessions.xml under
 * the name DatabaseSessions.
 */
@Service(Service.Level.PROJECT)
@State(
        name = "DatabaseSessions",
        storages = @Storage("databaseSessions.xml")
)
public final class DatabaseSessionManagerImpl implements DatabaseSessionManager, DataSourceManager.Listener,
                                                         PersistentStateComponent<DatabaseSessionState>, Disposable {
    @NotNull
    private final Project project;
    /**
     * Wraps NotifyingDatabaseSessionListener so its callbacks pass through only while
     * notifierEnabled is true; this one instance is added to the listeners of every runtime
     * session.
     */
    @NotNull
    private final DatabaseSessionListener notifyingDatabaseSessionListener;
    // Session UUID <-> Session
    private final ConcurrentHashMap<String, SessionData> sessions;
    /**
     * Persisted records, holding the very DatabaseSessionImpl objects kept in sessions, so
     * renames, configs and file bindings made on them are saved. It also keeps records for data
     * sources that exist but are not connectable, which never enter sessions.
     */
    private DatabaseSessionState databaseSessionState;
    public static final String DEFAULT_SESSION_NAME = "Default session";
    /**
     * Read on every listener callback through the condition built in the constructor; volatile so
     * a change made on any thread takes effect at once.
     */
    private volatile boolean notifierEnabled;
    private static final Logger LOG = Logger.getInstance(DatabaseSessionManagerImpl.class);

    public DatabaseSessionManagerImpl(@NotNull Project project) {
        sessions = new ConcurrentHashMap<>();
        databaseSessionState = new DatabaseSessionState();
        notifierEnabled = true;
        this.project = project;
        // The condition ignores its argument and rereads notifierEnabled on each call, so
        // setNotifierEnabled switches notifications off and on without re-registering any
        // listener.
        notifyingDatabaseSessionListener = WrapperListenerAdapter.conditional(DatabaseSessionListener.class,
                new NotifyingDatabaseSessionListener(project), l -> notifierEnabled);
    }

    @Override
    public void setNotifierEnabled(boolean enabled) {
        notifierEnabled = enabled;
    }

    @Override
    public void loadState(@NotNull DatabaseSessionState databaseSessionState) {
        // Replaces the whole record set; initializeComponent builds runtime sessions from whatever
        // this holds when it runs.
        this.databaseSessionState = databaseSessionState;
    }

    @Override
    public void initializeComponent() {
        // Iterates a copy because orphaned records are deleted from the state inside the loop.
        for (DatabaseSession databaseSession : new ArrayList<>(databaseSessionState.getDatabaseSessions())) {
            String dataSourceUniqueId = databaseSession.getDataSourceUniqueId();
            RawDataSource dataSource = DataSourceManager.findDataSource(project, dataSourceUniqueId);
            if (dataSource == null) {
                // DataSource was deleted but the session record is still stored
                databaseSessionState.delete(databaseSession);
                continue;
            }

            DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
            // Catalog and schema values the current dialect cannot use are cleared before the
            // session is ever connected.
            adjustSessionConfiguration(databaseSession, databaseDialect);

            if (dataSource instanceof ConnectableDataSource connectableDataSource) {
                // Exclude non-connectable dataSources
                databaseSession.addSessionListener(notifyingDatabaseSessionListener);

                // Guard against multiple sessions with same unique id
                sessions.computeIfAbsent(databaseSession.getId(), key -> {
                    // The persisted record object itself becomes the runtime session, so later
                    // edits land in the saved state; registering under this manager disposes it
                    // together with the service.
                    SessionData sessionData = new SessionData(((DatabaseSessionImpl) databaseSession), connectableDataSource);
                    Disposer.register(this, sessionData);
                    return sessionData;
                });

                // Connecting is only queued on the session executor; startup does not wait for it.
                if (databaseSession.getAutoConnect()) {
                    connect(databaseSession);
                }
            }
        }

        // Runs after the loop, so default sessions are judged only against records that survived
        // pruning and were added to the map.
        createDefaultSessions();
        // Subscribed last, so data source callbacks arrive only once the runtime map has been
        // built.
        project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, this);
    }

    /**
     * Only clears values: the catalog is dropped when the dialect has no catalogs and the schema
     * when it has no schemas, and other settings stay. Each change goes through updateConfig,
     * which merges the differences into a new unmodifiable config.
     */
    private void adjustSessionConfiguration(@NotNull DatabaseSession databaseSession,
                                            @NotNull DatabaseDialect databaseDialect) {
        /*
            Adjust session configuration to DataSource's changes
         */
        DatabaseSessionConfig config = databaseSession.getConfig();
        if (!databaseDialect.supportsCatalog() && config.getCatalog() != null) {
            DatabaseSessionConfig newConfig = new DatabaseSessionConfig();
            newConfig.setCatalog(null);
            ((DatabaseSessionImpl) databaseSession).updateConfig(newConfig);
        }

        if (!databaseDialect.supportsSchema() && config.getSchema() != null) {
            DatabaseSessionConfig newConfig = new DatabaseSessionConfig();
            newConfig.setSchema(null);
            ((DatabaseSessionImpl) databaseSession).updateConfig(newConfig);
        }
    }

    private void createDefaultSessions() {
        /*
            Create / fix default sessions for all connectable data sources
         */
        List<? extends RawDataSource> dataSources = DataSourceManager.getDataSources(project);
        for (RawDataSource dataSource : dataSources) {
            if (dataSource instanceof ConnectableDataSource) {
                List<DatabaseSession> dsSessions = findSessionByDataSourceId(dataSource.getUniqueId());
                // Cases per connectable data source: exactly one session is made the default
                // whatever it was; none, or several without a default, get a new default session;
                // several that include a default are left alone. Example: two sessions, neither
                // default, yields a third one named from DEFAULT_SESSION_NAME.
                if (dsSessions.size() == 1) {
                    DatabaseSession databaseSession = dsSessions.getFirst();
                    if (!databaseSession.isDefault()) {
                        ((DatabaseSessionImpl) databaseSession).setDefault(true);
                    }
                } else if (dsSessions.isEmpty() || !hasDefaultSession(dsSessions)) {
                    // initialization=true keeps onSessionCreated from firing during startup.
                    createDefaultSession(dataSource, true);
                }
            }
        }
    }

    private boolean hasDefaultSession(@NotNull List<DatabaseSession> dsSessions) {
        for (DatabaseSession session : dsSessions) {
            if (session.isDefault()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public @Nullable DatabaseSessionState getState() {
        // Returns the live state object, not a copy, so the platform saves every change made
        // through the shared session objects.
        return databaseSessionState;
    }

    @Override
    public void dispose() {
        /*
            Sessions are registered as disposable children of this manager,
            so any session left here at this point indicates a bug
         */
        if (!sessions.isEmpty()) {
            LOG.warn("Some session(s) haven't been disposed: " + sessions);
        }
    }

    @Override
    public @NotNull Future<DatabaseSession> createSession(@NotNull String dataSourceUniqueId, @NotNull String sessionName,
                                                          boolean autoConnect, @NotNull DatabaseSessionConfig config) {
        /*
            Created session is not bound to any files yet. Association must occur explicitly
         */
        return createSession(dataSourceUniqueId, sessionName, autoConnect, false, false, config);
    }

    /**
     * Validates, builds and registers the session synchronously, so the returned future is already
     * complete. It throws IllegalArgumentException for an unknown data source, a non-connectable
     * one, or a DBMS with no DatabaseSessionSupport.
     */
    private @NotNull Future<DatabaseSession> createSession(@NotNull String dataSourceUniqueId, @NotNull String sessionName, boolean autoConnect,
                                                           boolean defaultSession, boolean initialization,
                                                           @NotNull DatabaseSessionConfig config) {
        RawDataSource dataSource = DataSourceManager.findDataSource(project, dataSourceUniqueId);
        if (dataSource == null) {
            throw new IllegalArgumentException("DataSource %s not found".formatted(dataSourceUniqueId));
        }

        if (dataSource instanceof ConnectableDataSource connectableDataSource) {
            // Excludes non-connectable dataSources indeed
            if (DatabaseSessionSupport.findByDbms(dataSource.getDbms()) == null) {
                throw new IllegalArgumentException(
                        "Unsupported data source DBMS type \"%s\" for session \"%s\"".formatted(dataSource.getDbms(), sessionName));
            }

            // A fresh random UUID keys both the runtime map and the persisted record, independent
            // of the name.
            String sessionUniqueId = UUID.randomUUID().toString();
            // A blank name falls back to the data source name plus " session". Either way
            // getNextName adjusts the result against the names of this data source's sessions
            // only.
            String sesName = StringUtils.isNotBlank(sessionName)
                             ? getNextName(dataSource.getUniqueId(), sessionName)
                             : getNextName(dataSource.getUniqueId(), dataSource.getName(), "session");
            // The constructor stores an unmodifiable form of the given config; later changes go
            // through updateConfig.
            DatabaseSessionImpl session = new DatabaseSessionImpl(sessionUniqueId, sesName,
                    dataSource.getUniqueId(), autoConnect, defaultSession, new DatabaseSessionConfig(config));
            SessionData sessionData = new SessionData(session, connectableDataSource);

            // The listener is attached before any connect can report events. The session is put in
            // the map and the state before the create event, so a listener that looks it up finds
            // it.
            session.addSessionListener(notifyingDatabaseSessionListener);
            Disposer.register(this, sessionData);
            sessions.put(sessionUniqueId, sessionData);
            databaseSessionState.add(session);

            // Default sessions made at startup pass true and stay silent; dataSourceAdded passes
            // false, so its new default session is announced.
            if (!initialization) {
                fireSessionCreateEvent(session);
            }

            // Connecting is only queued; opening failures reach the session listener through
            // allocateConnection, not this caller.
            if (autoConnect) {
                connect(session);
            }

            return CompletableFuture.completedFuture(session);
        }

        throw new IllegalArgumentException(
                "DataSource %s expected to be a %s".formatted(dataSourceUniqueId, ConnectableDataSource.class.getSimpleName()));
    }

    /**
     * Uses the DBMS support's default config. The session never auto-connects and is marked
     * default, and deleteSession refuses to remove a default session without force.
     */
    private void createDefaultSession(@NotNull RawDataSource dataSource, boolean initialization) {
        DatabaseSessionSupport sessionSupport = getSessionSupport(dataSource);
        DatabaseSessionConfig defaultSessionConfig = sessionSupport.createDefaultSessionConfig(dataSource);
        createSession(dataSource.getUniqueId(), DEFAULT_SESSION_NAME, false, true, initialization, defaultSessionConfig);
    }

    @Override
    public @NotNull String getNextName(@NotNull String dsUniqueId, @NotNull String currentSessionName) {
        return getNextName(dsUniqueId, currentSessionName, null);
    }

    /**
     * Builds the base name, with the suffix after a space when one is given, and checks it only
     * against sessions of the same data source in the runtime map.
     */
    private @NotNull String getNextName(@NotNull String dsUniqueId, @NotNull String dataSourceName, @Nullable String suffix) {
        String sessionName = suffix == null ? dataSourceName : dataSourceName + " " + suffix;
        List<String> allSessionNames = sessions.values().stream()
                                               .filter(sessionData -> sessionData.dataSource.getUniqueId().equals(dsUniqueId))
                                               .map(sessionData -> sessionData.session.getName()).toList();
        return NamingUtil.adjustName(sessionName, allSessionNames);
    }

    /**
     * Looks only at the runtime map, so records of non-connectable data sources are never
     * returned.
     */
    @Override
    public @Nullable DatabaseSession findSession(@NotNull String sessionUniqueId) {
        SessionData sessionData = sessions.get(sessionUniqueId);
        return sessionData != null ? sessionData.session : null;
    }

    @Override
    public @Nullable DatabaseSession findSessionByFile(@NotNull VirtualFile virtualFile) {
        // A file can be bound to one session only
        String path = virtualFile.getPath();
        // Scans every session and returns the first match; setFileAssociation removes a file from
        // other sessions before binding it.
        for (DatabaseSession databaseSession : findAll()) {
            DatabaseSessionImpl session = (DatabaseSessionImpl) databaseSession;

            /*
                LightVirtualFile has no path of an existing file,
                so light files are tracked by instance in a separate set
             */
            if (virtualFile instanceof LightVirtualFile lightVirtualFile) {
                if (session.getLightFiles().contains(lightVirtualFile)) {
                    return databaseSession;
                }
            } else {
                if (session.getFilesPath().contains(path)) {
                    return databaseSession;
                }
            }
        }

        return null;
    }

    @Override
    public @NotNull List<DatabaseSession> findSessionByDataSourceId(@NotNull String dsUniqueId) {
        return findAll().stream().filter(session -> session.getDataSourceUniqueId().equals(dsUniqueId)).toList();
    }

    @Override
    public @NotNull DatabaseSession getDefaultSessionByDataSourceId(@NotNull String dsUniqueId) {
        // Throws IllegalStateException instead of returning null when no session of that data
        // source is marked default; createDefaultSessions and dataSourceAdded are what create
        // default sessions.
        return findSessionByDataSourceId(dsUniqueId).stream().filter(DatabaseSession::isDefault).findFirst()
                .orElseThrow(() -> new IllegalStateException("No default session found for data source " + dsUniqueId));
    }

    @Override
    public @NotNull List<DatabaseSession> findAll() {
        // Returns an unmodifiable snapshot; sessions added or removed afterwards do not show up in
        // it.
        return sessions.values().stream().<DatabaseSession>map(sessionData -> sessionData.session).toList();
    }

    /**
     * Reached only from SessionData.dispose. Removing from the map first makes repeat calls
     * harmless: a second call finds nothing and returns.
     */
    private void disposeSession(@NotNull SessionData sessionData) {
        SessionData removed = sessions.remove(sessionData.session.id);
        if (removed == null) return;
        assert removed == sessionData;

        // Flags and announces disposal, then cancels keep-alive so the timer stops scheduling work
        // for this session.
        sessionData.session.disposed.set(true);
        sessionData.getSessionListener().onSessionDisposed(sessionData.session);
        stopKeepAlive(sessionData);

        // Deallocation is queued behind any pending work on the session executor.
        // SessionData.dispose shuts the executor down right after this, and a shut-down
        // ThreadPoolExecutor still runs tasks already queued.
        sessionData.executor.submit(() -> {
            deallocateConnection(sessionData);
        });
    }

    @Override
    public void registerChildDisposable(@NotNull DatabaseSession session, @NotNull Disposable child) {
        SessionData sessionData = getSessionData(session);
        Disposer.register(sessionData, child);
    }

    @Override
    public void deleteSession(@NotNull DatabaseSession session) {
        deleteSession(session, false);
    }

    /**
     * force is true only from dataSourceRemoved, where default sessions must be deleted too.
     */
    private void deleteSession(@NotNull DatabaseSession session, boolean force) {
        if (session.isDefault() && !force) {
            throw new IllegalArgumentException("Can't delete default session " + session.getId());
        }

        SessionData sessionData = sessions.get(session.getId());
        // Unknown or already removed sessions are ignored without error.
        if (sessionData == null) return;

        // The compare-and-set lets exactly one caller dispose the session and fire the delete
        // event; any later caller sees disposed already true and does nothing.
        if (sessionData.session.disposed.compareAndSet(false, true)) {
            try {
                Disposer.dispose(sessionData);
                fireSessionDeleteEvent(session);
            } finally {
                // In finally so the persisted record is removed even when disposal or a listener
                // throws.
                databaseSessionState.delete(session);
            }
        }
    }

    @Override
    public void commit(@NotNull DatabaseSession session) {
        SessionData sessionData = getSessionData(session);
        // Runs on the session executor behind earlier work, shown as a non-cancellable background
        // task.
        execute(session, (connectionSupplier, progressIndicator) -> {
            commit(sessionData, connectionSupplier, progressIndicator);
            return null;
        }, null, "Committing " + session.getName(), false);
    }

    /**
     * Failures are reported to the session listener and swallowed, so the action's future
     * completes normally either way. A disconnected session is only logged: no connection is
     * opened and no listener event fires.
     */
    private void commit(@NotNull SessionData sessionData, @NotNull DatabaseSessionManager.ConnectionSupplier connectionSupplier,
                        @NotNull ProgressIndicator progressIndicator) {
        if (connectionSupplier.isConnected()) {
            DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);
            try {
                Object connection = connectionSupplier.getConnection();
                sessionSupport.commit(connection);
                sessionData.getSessionListener().onTransactionCommit(sessionData.session);
            } catch (Exception ex) {
                sessionData.getSessionListener().onTransactionCommitFailed(sessionData.session, ex);
            }
        } else {
            // The data source is looked up only for a readable name in the log, falling back to
            // the id when it is gone.
            RawDataSource dataSource = DataSourceManager.findDataSource(project, sessionData.session.getDataSourceUniqueId());
            LOG.warn("Attempting to commit a disconnected session %s of data source %s"
                    .formatted(sessionData.session.getName(), dataSource != null ? dataSource.getDistinctiveName() : sessionData.session.getDataSourceUniqueId()));
        }
    }

    @Override
    public void rollback(@NotNull DatabaseSession session) {
        SessionData sessionData = getSessionData(session);
        execute(session, (connectionSupplier, progressIndicator) -> {
            rollback(sessionData, connectionSupplier, progressIndicator);
            return null;
        }, null, "Rolling back " + session.getName(), false);
    }

    /**
     * Same shape as commit: listener callbacks on success or failure, and only a log entry when
     * the session is not connected.
     */
    private void rollback(@NotNull SessionData sessionData, @NotNull DatabaseSessionManager.ConnectionSupplier connectionSupplier,
                          @NotNull ProgressIndicator progressIndicator) {
        if (connectionSupplier.isConnected()) {
            DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);
            try {
                Object connection = connectionSupplier.getConnection();
                sessionSupport.rollback(connection);
                sessionData.getSessionListener().onTransactionRollback(sessionData.session);
            } catch (Exception ex) {
                sessionData.getSessionListener().onTransactionRollbackFailed(sessionData.session, ex);
            }
        } else {
            RawDataSource dataSource = DataSourceManager.findDataSource(project, sessionData.session.getDataSourceUniqueId());
            LOG.warn("Attempting to rollback a disconnected session %s of data source %s"
                    .formatted(sessionData.session.getName(), dataSource != null ? dataSource.getDistinctiveName() : sessionData.session.getDataSourceUniqueId()));
        }
    }

    @Override
    public @NotNull Future<DatabaseSession> configureSession(@NotNull DatabaseSession session, @NotNull DatabaseSessionConfig config) {
        SessionData sessionData = getSessionData(session);
        // The future resolves to null, not the session, once the changes are applied or rejected;
        // it serves only for waiting.
        return execute(session, (connectionSupplier, progressIndicator) -> {
            doConfigureSession(sessionData, config, connectionSupplier, progressIndicator);
            return null;
        }, null, "Reconfiguring " + session.getName(), false);
    }

    @Override
    public void setSessionName(@NotNull DatabaseSession session, @NotNull String name) {
        SessionData sessionData = getSessionData(session);
        // The name is taken as given; only createSession runs names through getNextName.
        sessionData.session.setName(name);
        fireSessionNameChangedEvent(session);
    }

    @Override
    public void setAutoConnect(@NotNull DatabaseSession session, boolean autoConnect) {
        SessionData sessionData = getSessionData(session);
        // Only stored; the flag is read when a session is created and by initializeComponent at
        // the next startup.
        sessionData.session.setAutoConnect(autoConnect);
    }

    /**
     * Schedules a single run after keepAlivePeriod seconds, not a repeating one. The run goes
     * through execute, so it waits behind other work on the session, and its getConnection call
     * rearms the timer through restartKeepAlive. Example: with a period of 60, the ping fires 60
     * seconds after the last getConnection, then every 60 seconds while the session stays
     * connected and idle.
     */
    private ScheduledFuture<?> createKeepAliveTask(DatabaseSession session,
                                                   AdvancedSettings advancedSettings) {
        return AppExecutorUtil.getAppScheduledExecutorService().schedule(() -> {
            DatabaseSessionManager.getInstance(project).execute(session, (connectionSupplier, progressIndicator) -> {
                // A session that disconnected meanwhile gets no ping and, with getConnection
                // skipped, no new timer.
                if (!session.isConnected()) return null;

                SessionData sessionData = getSessionData(session);
                DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);
                try {
                    Object connection = connectionSupplier.getConnection();
                    String query = advancedSettings.getKeepAliveQuery();
                    // A null query is passed through; the log line calls that case "default".
                    sessionSupport.keepAlive(connection, query);
                    LOG.info("Keep alive (%s) completed for %s".formatted(query != null ? "query" : "default", session.getName()));
                } catch (Exception e) {
                    // A failed ping is only logged; when getConnection succeeded, the next run is
                    // already scheduled.
                    LOG.warn("Keep alive failed for " + session.getName(), e);
                }
                return null;
            }, null, "Keep alive task for " + session.getName(), false);
        }, advancedSettings.getKeepAlivePeriod(), TimeUnit.SECONDS);
    }

    /**
     * Cancels any pending keep-alive and, if the session is connected and keep-alive is on for the
     * data source, arms a fresh one. The settings are cloned, so the scheduled run keeps the
     * values of this moment. It is called after every getConnection and on each data source
     * change.
     */
    private void restartKeepAlive(DatabaseSession session,
                                  ConnectableDataSource dataSource) {
        AdvancedSettings copyFrom = AbstractDataSource.getAdvancedSettings(dataSource);
        AdvancedSettings advancedSettings = copyFrom.clone();

        // Sessions no longer in the map, for example just deleted, get no timer.
        SessionData sessionData = sessions.get(session.getId());
        if (sessionData == null) return;

        // keepAliveLock spans both the stop and the create, so two concurrent restarts cannot each
        // leave a task behind; stopKeepAlive takes the same lock again, which a ReentrantLock
        // allows.
        sessionData.keepAliveLock.lock();
        try {
            stopKeepAlive(sessionData);

            if (sessionData.session.isConnected() && advancedSettings.isKeepAlive()) {
                sessionData.keepAliveTask = createKeepAliveTask(session, advancedSettings);
            }
        } finally {
            sessionData.keepAliveLock.unlock();
        }
    }

    /**
     * cancel(false) drops a run that has not started but lets a running ping finish.
     */
    private void stopKeepAlive(@NotNull SessionData sessionData) {
        sessionData.keepAliveLock.lock();
        try {
            if (sessionData.keepAliveTask != null) {
                sessionData.keepAliveTask.cancel(false);
                sessionData.keepAliveTask = null;
            }
        } finally {
            sessionData.keepAliveLock.unlock();
        }
    }

    /**
     * Applies only the keys that differ from the current config. Each non-null value is sent to
     * the live connection when there is one; with no connection it is just stored, and
     * setupConnection applies it at the next connect. A failing key is removed from changes and
     * recorded in failures. Example: two changed keys, the second rejected by setConfigParameter,
     * leave the config updated for the first and failures holding the second.
     */
    private void doConfigureSession(@NotNull SessionData sessionData, @NotNull DatabaseSessionConfig config,
                                    @NotNull DatabaseSessionManager.ConnectionSupplier connectionSupplier,
                                    @NotNull ProgressIndicator progressIndicator) {
        DatabaseSessionConfig oldConfig = sessionData.session.config;
        // Changes that must be applied to the session
        DatabaseSessionConfig changes = oldConfig.getActualChanges(config);
        EnumMap<DatabaseSessionConfig.KeyId, Throwable> failures = new EnumMap<>(DatabaseSessionConfig.KeyId.class);

        DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);
        if (!changes.isEmpty()) {
            Object connection = null;
            Exception connectionException = null;

            // No opening is attempted here; when the session is not connected, connection stays
            // null.
            if (connectionSupplier.isConnected()) {
                try {
                    connection = connectionSupplier.getConnection();
                } catch (Exception ex) {
                    connectionException = ex;
                }
            }

            Iterator<Map.Entry<DatabaseSessionConfig.KeyId,Object>> entries = changes.iterator();
            while (entries.hasNext()) {
                Map.Entry<DatabaseSessionConfig.KeyId, Object> entry = entries.next();
                DatabaseSessionConfig.KeyId keyId = entry.getKey();
                Object value = entry.getValue();
                try {
                    if (value != null) {
                        // A failed getConnection is rethrown for each key, so every non-null key
                        // lands in failures with that cause. Null values are never sent and always
                        // stay in changes.
                        if (connectionException != null) {
                            throw connectionException;
                        }

                        if (connection != null) {
                            sessionSupport.setConfigParameter(connection, keyId, value);
                        }
                    }
                } catch (Exception e) {
                    entries.remove();
                    failures.put(keyId, e);
                }
            }
        }

        // Apply changes of "config" to sessionData.session.config
        sessionData.session.updateConfig(changes);
        // Listeners get the merged config, the accepted changes and the failures. This runs even
        // when nothing changed, with empty changes and failures.
        DatabaseSessionListener listener = sessionData.getSessionListener();
        listener.onConfigChanged(sessionData.session, sessionData.session.getConfig(), changes, failures);
    }

    /**
     * Submits the action to the session executor first, then starts a background progress task
     * that only waits on that future and brackets it with execution-started and execution-finished
     * events. The returned future is the executor's own, so callers see the action's result or
     * exception.
     */
    @Override
    public <T> @NotNull Future<T> execute(@NotNull DatabaseSession session,
                                          @NotNull DatabaseSessionManager.ExecutionAction<T, ?> execution, @Nullable Runnable cancellation,
                                          @NotNull String title, boolean canBeCancelled) {
        SessionData sessionData = getSessionData(session);

        // Carries the future into the task; it is set before the task is started, so the task
        // never reads null.
        AtomicReference<Future<T>> resultRef = new AtomicReference<>();

        Task.Backgroundable task = new Task.Backgroundable(project, title, canBeCancelled) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                fireSessionExecutionStarted(session);

                try {
                    // The result is assigned before the task is started
                    Future<T> result = Objects.requireNonNull(resultRef.get(), "Null Future reference");

                    // Wait for the execution to complete
                    result.get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the progress framework can see it.
                    Thread.currentThread().interrupt();
                } catch (CancellationException e) {
                    LOG.info("Execution \"%s\" cancelled via Future: %s".formatted(title, e));
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // A CancellationException thrown by the action is rethrown so the progress
                    // task ends as cancelled; any other failure is only logged here and stays in
                    // the returned future.
                    if (cause instanceof CancellationException cancellationException) {
                        LOG.info("Execution \"%s\" cancelled: %s".formatted(title, cancellationException));
                        throw cancellationException;
                    } else {
                        LOG.warn("Execution \"%s\" failed".formatted(title), cause);
                    }
                } finally {
                    // Fires even on failure or cancellation, matching the started event.
                    fireSessionExecutionFinished(session);
                }
            }
        };

        // The same indicator is handed to the action, which can poll it for cancellation.
        BackgroundableProcessIndicator progressIndicator = new BackgroundableProcessIndicator(task);

        if (cancellation != null) {
            // When the indicator is cancelled, the caller's cancellation callback runs after the
            // normal cancel.
            progressIndicator.addStateDelegate(new AbstractProgressIndicatorExBase() {
                @Override
                public void cancel() {
                    super.cancel();
                    cancellation.run();
                }
            });
        }

        /*
            Submit the task to the session executor in order to assign the result
         */
        Future<T> result = sessionData.executor.submit(() -> execution.execute(new ConnectionSupplierImpl(sessionData), progressIndicator));
        resultRef.set(result);
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);
        return result;
    }

    @Override
    public <T> @NotNull Future<T> executeSilently(@NotNull DatabaseSession session, @NotNull DatabaseSessionManager.SilentExecutionAction<T, ?> execution) {
        SessionData sessionData = getSessionData(session);
        return sessionData.executor.submit(() -> execution.execute(new ConnectionSupplierImpl(sessionData)));
    }

    @Override
    public boolean isBusy(@NotNull DatabaseSession session) {
        SessionData sessionData = getSessionData(session);
        return isBusy(sessionData);
    }

    private boolean isBusy(@NotNull SessionData sessionData) {
        // Counts tasks submitted and not yet finished, the running one included. Example: one
        // running and two queued gives 3, so the session is busy; 0 means idle.
        return sessionData.executor.getQueueCounter() > 0;
    }

    @Override
    public @NotNull List<@NotNull VirtualFile> getFileAssociations(@NotNull DatabaseSession session) {
        /*
            Removes mapping if file no longer exists
         */
        DatabaseSessionImpl databaseSession = getSessionData(session).session;

        Set<@NotNull String> paths = databaseSession.getFilesPath();
        List<VirtualFile> result = new ArrayList<>();
        Iterator<@NotNull String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            // Looks each stored path up with a refresh; paths with no file are removed from the
            // session's persisted set through the iterator.
            VirtualFile file = VfsUtil.findFile(Path.of(path), true);

            if (file == null) {
                iterator.remove();
            } else {
                result.add(file);
            }
        }

        // Light files are appended last and are not checked here, since they have no path on disk.
        result.addAll(databaseSession.getLightFiles());
        return result;
    }

    @Override
    public void setFileAssociation(@NotNull DatabaseSession session, @NotNull VirtualFile virtualFile) {
        // Unbinds the file from every session first, this one included, so the file ends up bound
        // only here.
        clearFileAssociation(virtualFile);
        DatabaseSessionImpl databaseSession = getSessionData(session).session;
        if (virtualFile instanceof LightVirtualFile lightVirtualFile) {
            databaseSession.getLightFiles().add(lightVirtualFile);
        } else {
            databaseSession.getFilesPath().add(virtualFile.getPath());
        }
        // Listeners get the new owner; when the file moved from another session, no separate
        // unbind event is sent.
        fireAssociationChangedEvent(session, virtualFile);
    }

    /**
     * Goes through getFileAssociations, so as a side effect every session drops stored paths whose
     * files are gone. Regular files are matched by VirtualFile equality here but removed by path.
     */
    private void clearFileAssociation(@NotNull VirtualFile virtualFile) {
        List<DatabaseSession> all = findAll();

        for (DatabaseSession session : all) {
            List<@NotNull VirtualFile> fileAssociations = getFileAssociations(session);
            if (fileAssociations.contains(virtualFile)) {
                DatabaseSessionImpl databaseSessionImpl = getSessionData(session).session;
                if (virtualFile instanceof LightVirtualFile lightVirtualFile) {
                    // remove light file from set
                    databaseSessionImpl.getLightFiles().remove(lightVirtualFile);
                } else {
                    // remove path from set
                    databaseSessionImpl.getFilesPath().remove(virtualFile.getPath());
                }
            }
        }
    }

    @Override
    public boolean removeFileAssociation(@NotNull DatabaseSession session, @NotNull VirtualFile virtualFile) {
        DatabaseSessionImpl databaseSession = getSessionData(session).session;
        boolean removed;
        if (virtualFile instanceof LightVirtualFile lightVirtualFile) {
            removed = databaseSession.getLightFiles().remove(lightVirtualFile);
        } else {
            removed = databaseSession.getFilesPath().remove(virtualFile.getPath());
        }
        // Fires with a null session only when something was actually removed; false means the file
        // was not bound to this session.
        if (removed) {
            fireAssociationChangedEvent(null, virtualFile);
        }
        return removed;
    }

    @Override
    public @Nullable Object getSessionContext(@NotNull DatabaseSession session) {
        // Per-session object kept only in memory on SessionData; it is never persisted and goes
        // away with the session.
        return getSessionData(session).getSessionContext();
    }

    @Override
    public void putSessionContext(@NotNull DatabaseSession session, @Nullable Object sessionContext) {
        getSessionData(session).setSessionContext(sessionContext);
    }

    @Override
    public void replaceFileAssociation(@NotNull DatabaseSession session, @NotNull VirtualFile virtualFile) {
        // find the currently associated session
        DatabaseSession currentSession = findSessionByFile(virtualFile);
        // remove the old mapping
        if (currentSession != null) {
            // This fires a null-session event, and setFileAssociation then fires one naming the
            // new session, so listeners see two events when a binding moves.
            removeFileAssociation(currentSession, virtualFile);
        }
        // associate session with current file
        setFileAssociation(session, virtualFile);
    }

    /**
     * Each fire method publishes synchronously on the project message bus, so listeners run on the
     * calling thread, which may be a session executor thread.
     */
    private void fireAssociationChangedEvent(@Nullable DatabaseSession session, @NotNull VirtualFile virtualFile) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionAssociationChanged(session, virtualFile);
    }

    private void fireSessionCreateEvent(DatabaseSession databaseSession) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionCreated(databaseSession);
    }

    private void fireSessionDeleteEvent(DatabaseSession databaseSession) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionDeleted(databaseSession);
    }

    private void fireSessionNameChangedEvent(DatabaseSession databaseSession) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionNameChanged(databaseSession);
    }

    private void fireSessionConnectionChangedEvent(DatabaseSession databaseSession) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionConnectionChanged(databaseSession);
    }

    private void fireSessionExecutionStarted(DatabaseSession databaseSession) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionExecutionStarted(databaseSession);
    }

    private void fireSessionExecutionFinished(DatabaseSession databaseSession) {
        project.getMessageBus().syncPublisher(DatabaseSessionManager.TOPIC).onSessionExecutionFinished(databaseSession);
    }

    /**
     * Returns the session's connection, opening it on first use under the fair session lock so
     * concurrent callers cannot open two. Keep-alive is rearmed after the lock is released,
     * whether or not opening succeeded; restartKeepAlive arms it only for a connected session.
     */
    private @NotNull Object getConnection(@NotNull SessionData sessionData) throws Exception {
        Object connection;
        try {
            sessionData.lock.lockInterruptibly();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            // The interrupt flag is restored before wrapping, so the caller's thread still reports
            // the interrupt.
            throw new Exception("Can't lock session, interrupted", exception);
        }

        try {
            if (sessionData.connectionHolder == null) {
                sessionData.connectionHolder = allocateConnection(sessionData);
            }
            connection = sessionData.connectionHolder.getConnection();
        } finally {
            sessionData.lock.unlock();
            restartKeepAlive(sessionData.session, sessionData.dataSource);
        }
        return connection;
    }

    /**
     * Gets a holder from the data source, applies the session config to its connection and returns
     * it. On failure the listener hears onSessionConnectionFailed, the holder is handed back
     * through releaseConnection and the exception propagates. The finally block sets connected to
     * the outcome, and only success fires the connected events.
     */
    private @NotNull ConnectableDataSource.ConnectionHolder allocateConnection(@NotNull SessionData sessionData) throws Exception {
        ConnectableDataSource dataSource = sessionData.dataSource;
        ConnectableDataSource.ConnectionHolder connectionHolder = null;
        boolean success = false;
        try {
            connectionHolder = dataSource.getConnection();
            Object connection = connectionHolder.getConnection();
            setupConnection(connection, sessionData);
            success = true;
            return connectionHolder;
        } catch (Exception ex) {
            sessionData.getSessionListener().onSessionConnectionFailed(sessionData.session, ex);
            if (connectionHolder != null) {
                dataSource.releaseConnection(connectionHolder);
            }
            throw ex;
        } finally {
            // Runs on both paths, so a failed open leaves connected false.
            sessionData.session.connected = success;
            if (success) {
                sessionData.getSessionListener().onSessionConnected(sessionData.session);
                fireSessionConnectionChangedEvent(sessionData.session);
            }
        }
    }

    /**
     * Sends every non-null config value to the new connection and skips null values. The first
     * failure ends the loop and, wrapped with the key and value in its message, fails the whole
     * allocation.
     */
    private void setupConnection(@NotNull Object connection, @NotNull SessionData sessionData) throws Exception {
        DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);

        for (Map.Entry<DatabaseSessionConfig.KeyId, Object> entry : sessionData.session.config) {
            DatabaseSessionConfig.KeyId keyId = entry.getKey();
            Object value = entry.getValue();

            if (value == null) continue;

            try {
                sessionSupport.setConfigParameter(connection, keyId, value);
            } catch (Exception e) {
                throw new Exception("Can't set " + keyId + " to " + value, e);
            }
        }
    }

    /**
     * Marks the session disconnected first. With a holder present, cleanup runs, then the
     * connection is closed even if cleanup failed, and the holder is cleared and the disconnected
     * events fire even if closing throws. With no holder, no event fires.
     */
    private void deallocateConnection(@NotNull SessionData sessionData) {
        sessionData.session.connected = false;

        ConnectableDataSource dataSource = sessionData.dataSource;
        ConnectableDataSource.ConnectionHolder connectionHolder = sessionData.connectionHolder;
        if (connectionHolder != null) {
            DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);
            Object connection = connectionHolder.getConnection();
            try {
                sessionSupport.cleanup(connection);
            } catch (Exception ex) {
                LOG.warn("Can't cleanup the session %s before deallocating".formatted(sessionData.session), ex);
            } finally {
                try {
                    dataSource.closeConnection(connectionHolder);
                } finally {
                    sessionData.connectionHolder = null;
                    sessionData.getSessionListener().onSessionDisconnected(sessionData.session);
                    fireSessionConnectionChangedEvent(sessionData.session);
                }
            }
        }
    }

    /**
     * Central lookup for the public methods: a session missing from the runtime map has its record
     * removed from the persisted state, and the call fails with IllegalArgumentException.
     */
    private @NotNull SessionData getSessionData(@NotNull DatabaseSession session) {
        SessionData sessionData = sessions.get(session.getId());
        if (sessionData == null) {
            // Drop the stale record from the persisted state
            databaseSessionState.delete(session);
            throw new IllegalArgumentException("Invalid session: " + session.getId());
        }
        return sessionData;
    }

    /**
     * getByDbms is used where a support is expected; createSession and dataSourceAdded first check
     * findByDbms for null.
     */
    private @NotNull DatabaseSessionSupport getSessionSupport(@NotNull SessionData sessionData) {
        return DatabaseSessionSupport.getByDbms(sessionData.dataSource.getDbms());
    }

    private @NotNull DatabaseSessionSupport getSessionSupport(@NotNull RawDataSource dataSource) {
        return DatabaseSessionSupport.getByDbms(dataSource.getDbms());
    }

    /**
     * Queued silently on the session executor. An already connected session is left as it is,
     * otherwise getConnection opens it, and opening errors end up in the returned future.
     */
    @Override
    public @NotNull Future<Void> connect(@NotNull DatabaseSession session) {
        return executeSilently(session, connectionSupplier -> {
            if (!connectionSupplier.isConnected()) {
                connectionSupplier.getConnection();
            }
            return null;
        });
    }

    @Override
    public @NotNull Future<Void> disconnect(@NotNull DatabaseSession session) {
        // getSessionData runs first, so disconnecting an unknown session throws at once.
        SessionData sessionData = getSessionData(session);

        // When work is queued or running, the connection is aborted in a separate background task,
        // since the disconnect below waits behind that work on the executor.
        if (isBusy(sessionData)) {
            abortConnection(sessionData);
        }
        return executeSilently(session, connectionSupplier -> {
            // Cancelled on the executor thread, so no timer armed by earlier queued work outlives
            // the disconnect.
            stopKeepAlive(sessionData);
            if (sessionData.session.isConnected()) {
                deallocateConnection(sessionData);
            }
            return null;
        });
    }

    /**
     * Waits up to 5 seconds for the session lock, only to read the current holder. The lock is
     * released before aborting, so getConnection is not held up while the abort runs. Without the
     * lock or a holder nothing happens, and failures are only logged.
     */
    private void abortConnection(@NotNull SessionData sessionData) {
        Task.Backgroundable task = new Task.Backgroundable(project, "Aborting " + sessionData.session.getName(), false) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    if (sessionData.lock.tryLock(5, TimeUnit.SECONDS)) {
                        ConnectableDataSource.ConnectionHolder<?> connectionHolder;
                        try {
                            connectionHolder = sessionData.connectionHolder;
                        } finally {
                            sessionData.lock.unlock();
                        }

                        if (connectionHolder == null) return;

                        DatabaseSessionSupport sessionSupport = getSessionSupport(sessionData);
                        Object connection = connectionHolder.getConnection();
                        LOG.info("Aborting connection %s of session %s of data source %s"
                                .formatted(connection, sessionData.session.getName(), sessionData.dataSource.getDisplayName()));
                        // Runnable::run is passed as the executor, so any work abort hands to it
                        // runs on this thread.
                        sessionSupport.abort(connection, Runnable::run);
                    }
                } catch (Exception e) {
                    LOG.warn("Aborting connection of session %s of data source %s failed"
                            .formatted(sessionData.session.getName(), sessionData.dataSource.getDisplayName()), e);
                }
            }
        };
        BackgroundableProcessIndicator progressIndicator = new BackgroundableProcessIndicator(task);
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);
    }

    /**
     * Only connectable data sources whose DBMS has a session support get a default session, and it
     * is announced with onSessionCreated.
     */
    @Override
    public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager,
                                                          @NotNull T dataSource) {
        if (dataSource instanceof ConnectableDataSource && DatabaseSessionSupport.findByDbms(dataSource.getDbms()) != null) {
            createDefaultSession(dataSource, false);
        }
    }

    @Override
    public <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
        String dataSourceUniqueId = dataSource.getUniqueId();

        // Ids are collected first because deleting changes the map being searched; each id is
        // looked up again in case it is already gone.
        List<String> sessionIdsToDelete = findSessionByDataSourceId(dataSourceUniqueId)
                .stream()
                .map(DatabaseSession::getId)
                .toList();

        for (String sessionId : sessionIdsToDelete) {
            try {
                DatabaseSession sessionToDelete = findSession(sessionId);
                if (sessionToDelete != null) {
                    // force lets the default session be deleted too; a failure is logged and the
                    // remaining sessions are still deleted.
                    deleteSession(sessionToDelete, true);
                }
            } catch (Exception ex) {
                LOG.warn("Could not delete session " + sessionId, ex);
            }
        }
    }

    @Override
    public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager,
                                                            @Nullable T dataSource,
                                                            @Nullable DataSourceChangeInfo changes) {
        // A null data source carries nothing to act on.
        if (dataSource == null) return;
        DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dataSource.getDbms());
        List<DatabaseSession> dataSourceSessions = findSessionByDataSourceId(dataSource.getUniqueId());
        for (DatabaseSession session : dataSourceSessions) {
            // Runtime sessions exist only for connectable data sources, so a data source that has
            // any is connectable; restarting picks up changed keep-alive settings.
            restartKeepAlive(session, (ConnectableDataSource) dataSource);

            // Catalog and schema are trimmed only when the change includes DB_TYPE; other changes
            // leave the config alone.
            if (changes != null && changes.getChanges().contains(DataSourceChangeInfo.Change.DB_TYPE)) {
                adjustSessionConfiguration(session, databaseDialect);
            }
        }
    }

    /**
     * Handed to every action and bound to one SessionData, so getConnection opens or reuses that
     * session's connection and rearms its keep-alive.
     */
    private class ConnectionSupplierImpl implements DatabaseSessionManager.ConnectionSupplier {
        @NotNull
        private final SessionData sessionData;

        private ConnectionSupplierImpl(@NotNull SessionData sessionData) {
            this.sessionData = sessionData;
        }

        @Override
        public @NotNull Object getConnection() throws Exception {
            return DatabaseSessionManagerImpl.this.getConnection(sessionData);
        }

        @Override
        public boolean isConnected() {
            // Reports the flag without opening anything; commit, rollback and configuration check
            // it to avoid opening a connection.
            return sessionData.session.isConnected();
        }
    }

    /**
     * Persisted form of a session: the attributes, the file-path collection and the config map are
     * written to XML, while light files, listeners, disposed and connected are transient and start
     * fresh after loading.
     */
    @Tag("database-session")
    static class DatabaseSessionImpl implements DatabaseSession {
        @Attribute
        private @NotNull String id;
        @Attribute
        private @NotNull String dataSourceUniqueId;
        @Attribute
        private @NotNull String name;
        @Attribute
        private boolean autoConnect;
        @Attribute
        private boolean defaultSession = false;
        /**
         * Paths of regular files bound to this session; persisted and changed in place by the
         * manager.
         */
        @XCollection
        private final Set<String> filesPath = new HashSet<>();
        /**
         * Light files are kept by instance and exist only for the current run.
         */
        @Transient
        private final Set<@NotNull LightVirtualFile> lightFiles = new HashSet<>();
        /**
         * Fans events out to every added listener; SessionData uses its proxy as the session's
         * listener.
         */
        @Transient
        @NotNull
        private final MulticastListenerAdapter<DatabaseSessionListener> multicastListenerAdapter
                = new MulticastListenerAdapter<>(DatabaseSessionListener.class);
        /**
         * The constructor and setConfig store unmodifiable configs here; volatile so other threads
         * see each replacement.
         */
        @XMap
        private volatile @NotNull DatabaseSessionConfig config;
        /**
         * Set by deleteSession and disposeSession; isDisposed reports it.
         */
        @Transient
        private final AtomicBoolean disposed = new AtomicBoolean(false);
        /**
         * Written when a connection is opened or closed; volatile because other threads read it.
         */
        @Transient
        private volatile boolean connected = false;

        DatabaseSessionImpl(@NotNull String id, @NotNull String name, @NotNull String dataSourceUniqueId,
                            boolean autoConnect, boolean defaultSession, @NotNull DatabaseSessionConfig config) {
            this.id = id;
            this.name = name;
            this.dataSourceUniqueId = dataSourceUniqueId;
            this.autoConnect = autoConnect;
            // Stored unmodifiable, so edits come in through updateConfig rather than through the
            // object returned by getConfig.
            this.config = config.unmodifiable();
            this.defaultSession = defaultSession;
        }

        // Non-arg constructor required for deserialization
        DatabaseSessionImpl() {}

        @Override
        public @NotNull String getId() {
            return id;
        }

        @Override
        public @NotNull String getName() {
            return name;
        }

        @Override
        public @NotNull String getDataSourceUniqueId() {
            return dataSourceUniqueId;
        }

        @Override
        public boolean getAutoConnect() {
            return autoConnect;
        }

        @Override
        public @NotNull DatabaseSessionConfig getConfig() {
            return config;
        }

        void setConfig(@NotNull DatabaseSessionConfig config) {
            this.config = config.unmodifiable();
        }

        /**
         * Merges only the differences reported by getActualChanges into a copy of the current
         * config, then swaps the copy in; the old config object is left as it was.
         */
        void updateConfig(@NotNull DatabaseSessionConfig newConfig) {
            DatabaseSessionConfig changes = config.getActualChanges(newConfig);
            newConfig = new DatabaseSessionConfig(config);
            newConfig.merge(changes);
            setConfig(newConfig);
        }

        public void setName(@NotNull String name) {
            this.name = name;
        }

        void setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
        }

        @NotNull Set<@NotNull String> getFilesPath() {
            return filesPath;
        }

        public @NotNull Set<@NotNull LightVirtualFile> getLightFiles() {
            return lightFiles;
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        @Transient
        public boolean isDefault() {
            return defaultSession;
        }

        void setDefault(boolean defaultSession) {
            this.defaultSession = defaultSession;
        }

        @Override
        public void addSessionListener(@NotNull DatabaseSessionListener listener) {
            multicastListenerAdapter.addDelegateListener(listener);
        }

        @Override
        public void removeSessionListener(@NotNull DatabaseSessionListener listener) {
            multicastListenerAdapter.removeDelegateListener(listener);
        }
    }

    /**
     * Runtime companion of one session: its data source, a one-thread executor, an optional
     * context object, the keep-alive task and the connection holder. lock guards connectionHolder
     * and keepAliveLock guards keepAliveTask; both are fair, so waiting threads get them in
     * arrival order.
     */
    private class SessionData implements Disposable {
        @NotNull
        private final DatabaseSessionImpl session;
        @NotNull
        private final ConnectableDataSource dataSource;
        @NotNull
        private final SessionExecutor executor;
        @Nullable
        private Object sessionContext;
        private ScheduledFuture<?> keepAliveTask; // Can be null
        private final Lock lock = new ReentrantLock(true);
        private final Lock keepAliveLock = new ReentrantLock(true);
        @Nullable
        private ConnectableDataSource.ConnectionHolder connectionHolder = null;

        SessionData(@NotNull DatabaseSessionImpl session, @NotNull ConnectableDataSource dataSource) {
            this.session = session;
            this.dataSource = dataSource;
            executor = new SessionExecutor();
        }

        /**
         * Calling the returned proxy notifies every listener added to the session, the manager's
         * notifying listener among them.
         */
        private DatabaseSessionListener getSessionListener() {
            return session.multicastListenerAdapter.getProxyListener();
        }

        private @Nullable Object getSessionContext() {
            return sessionContext;
        }

        private void setSessionContext(@Nullable Object sessionContext) {
            this.sessionContext = sessionContext;
        }

        @Override
        public void dispose() {
            // disposeSession queues deallocation before the shutdown, because a shut-down executor
            // rejects new tasks but still runs queued ones.
            disposeSession(this);
            executor.shutdown();
        }
    }

    /**
     * One worker thread and an unbounded queue, so a session's tasks run one at a time in
     * submission order. queueCounter tracks tasks submitted and not yet finished for isBusy, and
     * submit goes through execute, so submitted tasks are counted too.
     */
    private static class SessionExecutor extends ThreadPoolExecutor {
        private final AtomicInteger queueCounter = new AtomicInteger();

        SessionExecutor() {
            super(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        }

        int getQueueCounter() {
            return queueCounter.get();
        }

        @Override
        public void execute(@NotNull Runnable command) {
            // Counted before handing over, so a task that finishes at once cannot push the counter
            // below zero; a rejected task is uncounted again.
            queueCounter.incrementAndGet();

            try {
                super.execute(command);
            } catch (RuntimeException e) {
                queueCounter.decrementAndGet();
                throw e;
            }
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            try {
                super.afterExecute(r, t);
            } finally {
                // In finally so the task is uncounted even if afterExecute throws.
                queueCounter.decrementAndGet();
            }
        }

        @Override
        public @NotNull List<Runnable> shutdownNow() {
            List<Runnable> tasks = super.shutdownNow();
            // Drained tasks never run and never reach afterExecute, so they are subtracted here.
            // Example: one running and three queued is 4; draining 3 leaves 1, which the running
            // task clears when it ends.
            queueCounter.addAndGet(-tasks.size());
            return tasks;
        }

        @Override
        public boolean remove(Runnable task) {
            // Only a task actually taken off the queue is uncounted.
            if (super.remove(task)) {
                queueCounter.decrementAndGet();
                return true;
            }
            return false;
        }

        @Override
        public void purge() {
            // Always throws; the counter is kept only by execute, afterExecute, remove and
            // shutdownNow.
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
