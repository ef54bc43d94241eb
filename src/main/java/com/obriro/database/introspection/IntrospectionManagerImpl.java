/*
 * Keeps one IntrospectionSession per data source unique id and starts or stops it as data sources
 * come and go. The constructor subscribes to DataSourceManager events and then registers every
 * data source already known to each manager. The listener registers on add and unregisters on
 * remove, and on URL, user or database-type changes it refreshes in deep mode. Only
 * ConnectableDataSource instances are handled; others are skipped. Sessions are Disposer children
 * of this manager, so they are disposed with it or singly on unregister.
 */
package com.obriro.database.introspection;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ObjectUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntrospectionManagerImpl implements IntrospectionManager, Disposable {
    private static final Logger LOG = Logger.getInstance(IntrospectionManagerImpl.class);

    @NotNull
    private final Project project;
    /**
     * computeIfAbsent on a ConcurrentHashMap runs atomically per key, so one id never gets two
     * sessions.
     */
    private final Map<String, IntrospectionSession> sessions =
            new ConcurrentHashMap<>();

    public IntrospectionManagerImpl(@NotNull final Project project) {
        LOG.info("creating: project=" + project);
        this.project = project;

        // Subscribing before scanning means a source added during the scan still arrives by event;
        // if it is seen twice, computeIfAbsent reuses the existing session.
        project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, new DataSourceManagerListener());
        for (DataSourceManager<?> dsm : DataSourceManager.getManagers(project)) {
            for (RawDataSource ds : dsm.getDataSources()) {
                tryRegisterDataSource(ds);
            }
        }
    }

    @Override
    @NotNull
    public Project getProject() {
        return project;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void registerDataSource(@NotNull ConnectableDataSource<?, ?> dataSource) {
        LOG.info("registerDataSource " + dataSource + " in project " + project);

        // A second registration of the same id reuses the session, but the auto-start check below
        // still runs, so re-registering may start introspection again.
        final IntrospectionSession session = sessions.computeIfAbsent(
                dataSource.getUniqueId(),
                uniqueId -> {
                    final IntrospectionSession s = new IntrospectionSession(project, dataSource);

                    // Ties the session's lifetime to this manager, so disposing the manager
                    // disposes every session still held.
                    Disposer.register(this, s);
                    return s;
                }
        );

        // Auto-start needs both the setting and a source that can connect right now; the run is
        // deep (true).
        if (AbstractDataSource.getIntrospectionSettings(dataSource).isAutoStart() &&
                dataSource.canConnectNow()) {
            session.startIntrospection(true);
        }
    }

    private <T extends RawDataSource> void tryRegisterDataSource(final T dataSource) {
        // tryCast gives null for sources that are not connectable, and those are ignored.
        final ConnectableDataSource<?, ?> connectableDataSource =
                ObjectUtils.tryCast(dataSource, ConnectableDataSource.class);

        if (connectableDataSource != null) {
            registerDataSource(connectableDataSource);
        }
    }

    @Override
    public void unregisterDataSource(@NotNull ConnectableDataSource<?, ?> dataSource) {
        LOG.info("unregisterDataSource " + dataSource + " in project " + project);

        // Removing before disposing makes later lookups miss this session; an unknown id is a
        // no-op.
        final IntrospectionSession session = sessions.remove(dataSource.getUniqueId());

        if (session != null) {
            Disposer.dispose(session);
        }


    }

    private <T extends RawDataSource> void tryUnregisterDataSource(final T dataSource) {
        final ConnectableDataSource<?, ?> connectableDataSource =
                ObjectUtils.tryCast(dataSource, ConnectableDataSource.class);

        if (connectableDataSource != null) {
            unregisterDataSource(connectableDataSource);
        }
    }

    @Override
    public void refreshDataSource(@NotNull ConnectableDataSource<?, ?> dataSource, boolean deepMode) {
        LOG.info("refreshDataSource " + dataSource + " in project " + project);

        final IntrospectionSession session = sessions.get(dataSource.getUniqueId());
        // Looks the session up by unique id and starts a run with the caller's deep flag.
        session.startIntrospection(deepMode);
    }

    @Override
    public void refreshDataSource(@NotNull ConnectableDataSource<?, ?> dataSource,
                                  @Nullable IntrospectionUnit introspectionUnit) {
        final IntrospectionSession session = sessions.get(dataSource.getUniqueId());
        session.startIntrospection(introspectionUnit);
    }

    @Override
    public boolean canRefreshDataSource(@NotNull final ConnectableDataSource<?, ?> dataSource,
                                        @Nullable IntrospectionUnit introspectionUnit) {
        // a model that is locked by someone is currently being introspected
        return dataSource.getModel().getLockOwner() == null;
    }

    private <T extends RawDataSource> void tryRefreshDataSource(final T dataSource) {
        final ConnectableDataSource<?, ?> connectableDataSource =
                ObjectUtils.tryCast(dataSource, ConnectableDataSource.class);

        // Change-triggered refreshes follow the auto-start setting, so with auto-start off a URL
        // change starts nothing.
        if (connectableDataSource == null ||
                !AbstractDataSource.getIntrospectionSettings(connectableDataSource).isAutoStart()) {
            return;
        }

        refreshDataSource(connectableDataSource, true);
    }

    private class DataSourceManagerListener implements DataSourceManager.Listener {

        @Override
        public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager,
                                                              @NotNull T dataSource) {
            tryRegisterDataSource(dataSource);
        }

        @Override
        public <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager,
                                                                @NotNull T dataSource) {
            tryUnregisterDataSource(dataSource);
        }

        @Override
        public <T extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager,
                                                                @Nullable T dataSource,
                                                                @Nullable DataSourceChangeInfo changes) {
            // Only URL, user or DB type changes count, and a null change set is ignored; a null
            // data source fails the cast later and is skipped.
            if (changes != null &&
                    changes.containsAny(DataSourceChangeInfo.Change.URL, DataSourceChangeInfo.Change.USER,
                            DataSourceChangeInfo.Change.DB_TYPE)) {
                tryRefreshDataSource(dataSource);
            }
        }
    }
}
