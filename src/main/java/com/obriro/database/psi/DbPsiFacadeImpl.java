/*
 * Acts as the project-level registry of database data sources, building a lazily cached snapshot
 * of wrappers from every DataSourceManager and looking them up by unique id or by the session
 * bound to a file. Wrappers are kept in a weak map keyed by the raw data source, so a rebuilt
 * snapshot reuses the same wrapper objects. Data source events and explicit clearCaches calls drop
 * the snapshot or one wrapper's caches on the event dispatch thread, reparse files when a query
 * language changed, and drop resolve caches. Changed sources are collected and flushed on a
 * debounced Swing alarm that publishes TOPIC events and drops PSI caches.
 */
package com.obriro.database.psi;

import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Alarm;
import com.intellij.util.FileContentUtil;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.concurrency.ThreadingAssertions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbPsiFacadeImpl extends DbPsiFacade implements Disposable {
    private final Project project;
    /**
     * Weak keys let a wrapper disappear once its raw data source is no longer referenced; guarded
     * by synchronizing on the map itself.
     */
    private final Map<DasDataSource, DbDataSource> dataSources;
    /**
     * Data sources awaiting a change event, in insertion order; every access is under its own lock
     * because both clearCaches and the alarm flush touch it.
     */
    private final Set<DbDataSource> modifiedDataSources;
    private final Alarm alarm;
    /**
     * Cached snapshot, null until first use and after a full cache clear; volatile so readers on
     * any thread see the latest one.
     */
    private volatile State state;

    public DbPsiFacadeImpl(@NotNull Project project) {
        this.project = project;
        this.dataSources = new WeakHashMap<>();
        this.modifiedDataSources = new LinkedHashSet<>();
        this.alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);
        this.project.getMessageBus().connect().subscribe(DataSourceManager.TOPIC, new DataSourceManager.Listener() {
            @Override
            public <T extends RawDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
                this.clearCaches(manager, null);
            }

            @Override
            public <T extends RawDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
                this.clearCaches(manager, null);
            }

            @Override
            public <R extends RawDataSource> void dataSourceChanged(@Nullable DataSourceManager<R> manager, @Nullable R newDataSource) {
                // A null new data source clears every data source of that manager; otherwise its
                // unique id is resolved later on the EDT, and if that id is no longer found the
                // lookup yields null and again everything under the manager is cleared.
                this.clearCaches(manager, newDataSource == null ? null : newDataSource.getUniqueId());
            }

            private <T extends RawDataSource> void clearCaches(@Nullable DataSourceManager<T> manager, @Nullable String dataSourceId) {
                // The private clearCaches asserts the EDT, so the work is run there, and it is
                // dropped once the project is disposed.
                ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), DbPsiFacadeImpl.this.project.getDisposed(), () -> {
                    DbPsiFacadeImpl.this.clearCaches(manager, dataSourceId == null ? null : DbPsiFacadeImpl.this.findDataSource(dataSourceId));
                });
            }
        });
        DataSourceManager.EP_NAME.getExtensions(project);
    }

    @Override
    public void dispose() {
    }

    @NotNull
    @Override
    public Project getProject() {
        return this.project;
    }

    @NotNull
    @Override
    public List<DbDataSource> getDataSources() {
        return this.getState().dataSourcesList;
    }

    @Nullable
    @Override
    public DbDataSource findDataSource(@Nullable String id) {
        return this.getState().dataSourcesMap.get(id);
    }

    @Nullable
    @Override
    public DbDataSource findDataSourceByFile(@NotNull VirtualFile file) {
        // Files not bound to a database session, or bound to an id with no current data source,
        // give null.
        DatabaseSession sessionByFile = DatabaseSessionManager.getInstance(this.project).findSessionByFile(file);
        if (sessionByFile != null) {
            return this.findDataSource(sessionByFile.getDataSourceUniqueId());
        }
        return null;
    }

    @Nullable
    @Override
    public DbElement findElement(@Nullable DasObject object) {
        throw new UnsupportedOperationException("Not implemented, deprecated and will be removed");
    }

    @NotNull
    @Override
    public DataSourceManager<RawDataSource> getDataSourceManager(@NotNull DbDataSource dataSource) {
        return ((DbDataSourceImpl) dataSource).getDataSourceManager();
    }

    @Override
    public void clearCaches() {
        this.clearCaches(null, null);
    }

    /**
     * With no data source, the snapshot is discarded so the next getState rebuilds it, and each
     * listed wrapper (filtered by manager when one is given) has its caches cleared; with a data
     * source, only that wrapper is cleared and the snapshot is kept.
     */
    private void clearCaches(@Nullable DataSourceManager<?> manager, @Nullable DbDataSource dataSource) {
        ThreadingAssertions.assertEventDispatchThread();
        this.incModificationCount();
        List<DbDataSource> languageChanged = new ArrayList<>();
        if (dataSource == null) {
            State state = this.state;
            this.state = null;
            if (state != null) {
                Iterator<DbDataSource> dsIterator = state.dataSourcesList.iterator();

                while (dsIterator.hasNext()) {
                    DbDataSource itemDataSource = dsIterator.next();
                    if (manager == null || this.getDataSourceManager(itemDataSource) == manager) {
                        clearDataSourceCaches(itemDataSource, languageChanged);
                    }
                }
            }
        } else {
            clearDataSourceCaches(dataSource, languageChanged);
        }

        if (!languageChanged.isEmpty()) {
            this.languageChanged(languageChanged);
        }

        PsiManager.getInstance(this.project).dropResolveCaches();
        // a null entry stands for "all data sources changed"
        synchronized (this.modifiedDataSources) {
            this.modifiedDataSources.add(dataSource);
        }

        // Cancelling first debounces bursts: several clears within 350 ms (0 in unit tests) end in
        // one flush that publishes every source gathered so far.
        this.alarm.cancelAllRequests();
        this.alarm.addRequest(() -> {
            if (!this.project.isDisposed()) {
                this.notifyAboutModifiedDataSources();
                PsiManager.getInstance(this.project).dropPsiCaches();
            }
        }, ApplicationManager.getApplication().isUnitTestMode() ? 0 : 350, ModalityState.nonModal());
    }

    private static void clearDataSourceCaches(DbDataSource dataSource, List<DbDataSource> languageChanged) {
        DbDataSourceImpl impl = ((DbDataSourceImpl) dataSource);
        // The language is read before the caches are cleared so it can be compared with
        // getQueryLanguage afterwards; an invalid data source is reported as changed regardless.
        Language language = impl.getCachedQueryLanguage();
        if (language == null) {
            language = impl.getPushedQueryLanguage();
        }

        impl.clearCaches();
        if (!impl.isValid() || language != impl.getQueryLanguage()) {
            languageChanged.add(dataSource);
        }

    }

    private void languageChanged(@NotNull List<DbDataSource> languageChanged) {
        if (!languageChanged.isEmpty()) {
            // An empty file list with includeOpenFiles set to true reparses the project's open
            // files.
            FileContentUtil.reparseFiles(this.project, Collections.emptyList(), true);
        }
    }

    private void notifyAboutModifiedDataSources() {
        ArrayList<DbDataSource> modified;
        synchronized (this.modifiedDataSources) {
            modified = new ArrayList<>(this.modifiedDataSources);
            this.modifiedDataSources.clear();
        }

        // A null entry from a full clear replaces all individual events with one onChanged(null);
        // otherwise each recorded source gets its own event, in the order it was first recorded.
        if (modified.contains(null)) {
            this.sendTopic(null);
        } else {
            modified.forEach(this::sendTopic);
        }

    }

    private void sendTopic(DbDataSource dataSource) {
        this.project.getMessageBus().syncPublisher(TOPIC).onChanged(dataSource);
    }

    @NotNull
    private State getState() {
        State curState = this.state;
        if (curState != null) {
            return curState;
        }
        State newState;
        // The default project always gets an empty snapshot without querying any manager.
        if (this.project.isDefault()) {
            newState = new State(Collections.emptyList());
        } else {
            List<DbDataSource> result = new ArrayList<>();

            for (DataSourceManager<?> dsManager : DataSourceManager.getManagers(this.project)) {
                for (RawDataSource system : dsManager.getDataSources()) {
                    result.add(this.getOrCreateDataSourceWrapper(system, dsManager));
                }
            }

            newState = new State(List.copyOf(result));
        }

        this.state = newState;
        synchronized (this.dataSources) {
            // Removes cached wrappers whose data source is absent from the new snapshot, so a
            // later reappearance of that raw object gets a fresh wrapper.
            this.dataSources.values().retainAll(newState.dataSourcesList);
        }

        return newState;
    }

    @NotNull
    private DbDataSource getOrCreateDataSourceWrapper(@NotNull RawDataSource rawDataSource, @NotNull DataSourceManager<?> manager) {
        synchronized (this.dataSources) {
            DbDataSource dataSource = this.dataSources.get(rawDataSource);
            if (dataSource == null) {
                dataSource = new DbDataSourceImpl(this.getProject(), rawDataSource, (DataSourceManager) manager);
                this.dataSources.put(rawDataSource, dataSource);
            }

            return dataSource;
        }
    }

    private static class State {
        final List<DbDataSource> dataSourcesList;
        final Map<String, DbDataSource> dataSourcesMap;

        State(@NotNull List<DbDataSource> dataSourcesList) {
            this.dataSourcesList = dataSourcesList;
            // An empty list gets an immutable empty map, which the loop below never writes to;
            // with duplicate unique ids, the later data source in the list wins.
            this.dataSourcesMap = dataSourcesList.isEmpty() ? Collections.emptyMap() : new HashMap<>();

            for (DbDataSource dataSource : dataSourcesList) {
                this.dataSourcesMap.put(dataSource.getUniqueId(), dataSource);
            }
        }
    }
}
