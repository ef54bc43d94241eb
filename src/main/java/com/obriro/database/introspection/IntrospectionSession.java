/*
 * Runs background introspection of one connectable data source, keeping at most one registered
 * task per object path. startIntrospection rejects a request whose path is already registered or
 * whose data source cannot connect now, then registers an IntrospectionTask and hands a
 * cancellable Backgroundable task to the progress manager. The task's run calls runIntrospection,
 * and onFinished disposes the IntrospectionTask, which unregisters it and cancels its indicator.
 * runIntrospection locks the model with this session as owner, may swap in a fresh model, borrows
 * a connection, lets the DBMS introspector fill the model, and then refreshes caches on the UI
 * thread.
 */
package com.obriro.database.introspection;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides an asynchronous introspection procedure for a data source.
 * <p>
 * The introspection session instance manages its own target data source model lock using the fact that it implements
 * {@link Disposable}, so the created locks are tied to the introspection session instance itself.
 */
public class IntrospectionSession implements Disposable {
    private static final Logger LOG = Logger.getInstance(IntrospectionSession.class);

    /**
     * Used for the warning notification, the background task, the introspection context and the
     * PSI cache refresh.
     */
    @NotNull
    private final Project project;

    /**
     * The session's target data source to introspect.
     */
    @NotNull
    private final ConnectableDataSource<?, ?> dataSource;

    /**
     * The introspection tasks currently accessing the data source.
     */
    private final Map<ObjectPath, IntrospectionTask> introspectionTasks = new ConcurrentHashMap<>();

    /**
     * Holds the arguments of one request and its indicator, and is keyed in introspectionTasks by
     * introspectionUnitPath; a null unit stands for the whole model root.
     */
    private class IntrospectionTask implements Disposable {
        @Nullable
        private final IntrospectionUnit introspectionUnit;

        @NotNull
        private final ObjectPath introspectionUnitPath;

        /**
         * Passed on to the context through setDeepMode; the public single-unit overload always
         * sets it to true.
         */
        private final boolean deepMode;

        @NotNull
        private final ProgressIndicator progressIndicator;

        private IntrospectionTask(@Nullable IntrospectionUnit introspectionUnit,
                                  @NotNull ObjectPath introspectionUnitPath,
                                  boolean deepMode,
                                  @NotNull ProgressIndicator progressIndicator) {
            this.introspectionUnit = introspectionUnit;
            this.introspectionUnitPath = introspectionUnitPath;
            this.deepMode = deepMode;
            this.progressIndicator = progressIndicator;
        }


        @Override
        public void dispose() {
            // The two-argument remove leaves the entry untouched unless it still maps to this very
            // task.
            introspectionTasks.remove(introspectionUnitPath, this);
            progressIndicator.cancel();
        }
    }

    public IntrospectionSession(@NotNull Project project, @NotNull ConnectableDataSource<?, ?> dataSource) {
        this.project = project;
        this.dataSource = dataSource;
    }


    /**
     * Nothing is released here; the session instance only serves as the owner passed to the
     * model's acquireLock and releaseLock.
     */
    @Override
    public void dispose() {
        // intentionally empty
    }

    /**
     * Starts the introspection of the full data source model asynchronously.
     */
    public boolean startIntrospection(boolean deepMode) {
        // A null unit makes the overlap key the path of the model root.
        return startIntrospection(null, deepMode);
    }

    /**
     * Starts the introspection of an {@link IntrospectionUnit} of the data source model asynchronously.
     */
    public synchronized boolean startIntrospection(@Nullable IntrospectionUnit introspectionUnit) {
        // Requests for a single unit are always deep.
        return startIntrospection(introspectionUnit, true);
    }

    /**
     * Being synchronized makes the check and the later put one step, so two concurrent calls for
     * the same path cannot both register. Overlap is exact path equality: a unit request is not
     * rejected while a whole-model request runs, since their paths differ.
     */
    private synchronized boolean startIntrospection(@Nullable IntrospectionUnit introspectionUnit, boolean deepMode) {
        // perform overlap check
        ObjectPath introspectionUnitPath = ObjectPathUtil.pathToRoot(introspectionUnit != null ? introspectionUnit : dataSource.getModel().getRoot());
        // For example, a second request for the same table path returns false until the first
        // task's onFinished has removed its entry.
        if (introspectionTasks.containsKey(introspectionUnitPath)) {
            return false;
        }

        // Nothing is registered on this branch, so a later call may retry once the source is
        // connected.
        if (!dataSource.canConnectNow()) {
            NotificationGroupManager.getInstance()
                    .getNotificationGroup("DataSource Introspection")
                    .createNotification("Data source \"%s\" is unavailable for introspection right now. Please connect it first.".formatted(dataSource.getDistinctiveName()), NotificationType.WARNING)
                    .notify(project);
            return false;
        }

        // prepare async task
        AtomicReference<IntrospectionTask> introspectionTaskRef = new AtomicReference<>();
        // The third argument makes the task cancellable. The anonymous task reads its
        // IntrospectionTask through the reference because that object can only be built after the
        // indicator, which itself needs this task.
        Task.Backgroundable task = new Task.Backgroundable(project, "Retrieving database structure of " + dataSource.getDistinctiveName(), true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("IntrospectionSession: Task.run(): " + this + ", progressIndicator=" + progressIndicator);
                }
                // Runs on a background thread; the reference is set before the process is started,
                // so get() returns the registered task here.
                runIntrospection(introspectionTaskRef.get());
            }

            @Override
            public void onCancel() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("IntrospectionSession: Task.onCancel(): " + this);
                }
            }

            @Override
            public void onSuccess() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("IntrospectionSession: Task.onSuccess(): " + this);
                }
            }

            // Runs after both success and cancellation, so the registry entry is removed either
            // way and the path becomes free again.
            @Override
            public void onFinished() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("IntrospectionSession: Task.onFinished(): " + this);
                }

                // remove from the registry of introspection tasks and cancel the indicator
                Disposer.dispose(introspectionTaskRef.get());
            }
        };

        task.setCancelText("Cancel");

        // The indicator is created from the task first so that the same instance can be stored in
        // the IntrospectionTask and passed to the progress manager.
        @SuppressWarnings("deprecation") ProgressIndicator progressIndicator = new BackgroundableProcessIndicator(task);

        IntrospectionTask introspectionTask = new IntrospectionTask(introspectionUnit, introspectionUnitPath, deepMode, progressIndicator);
        introspectionTaskRef.set(introspectionTask);
        // Registration happens before the process starts, so a concurrent call already sees the
        // path as busy.
        introspectionTasks.put(introspectionUnitPath, introspectionTask);

        // run async process
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, progressIndicator);

        // True means only that the task was scheduled, not that introspection finished.
        return true;
    }

    /**
     * Runs actual introspection in the current thread. It is supposed to be launched in a background process.
     */
    private void runIntrospection(@NotNull IntrospectionTask introspectionTask) {
        runIntrospection(introspectionTask.introspectionUnit, introspectionTask.deepMode);
    }

    /**
     * Runs actual introspection in the current thread. It is supposed to be launched in a background process.
     * <p>
     * This is an entry point for introspection by a particular DBMS implementation.
     */
    @SuppressWarnings("unchecked")
    private <C, H extends ConnectableDataSource.ConnectionHolder<C>, DS extends ConnectableDataSource<C, H>, M extends BasicModel, CTX extends IntrospectionContext<C, DS>> void runIntrospection(@Nullable IntrospectionUnit introspectionUnit, boolean deepMode) {
        // The type parameters only let the typed Introspector methods be called on the untyped
        // field through unchecked casts.
        LOG.info("Starting %s introspection of data source %s".formatted(deepMode ? "deep" : "shallow", dataSource.getDistinctiveName()));
        var dataSource = (DS) this.dataSource;

        // With no DBMS or no registered introspector this throws a NullPointerException inside the
        // background task, before any lock is taken.
        var introspector = (Introspector<C, DS, M, CTX>) Objects.requireNonNull(Introspector.findByDbms(dataSource.getDbms()), "No introspector found");

        BasicModel oldModel = dataSource.getModel();
        // If the lock cannot be taken, introspection is silently skipped; onFinished still
        // unregisters the task.
        if (!oldModel.acquireLock(this)) {
            return;
        }

        try {
            // When initialize returns a different model, the new one is locked and published
            // before the old lock is released, and oldModel is reassigned so that the outer
            // finally releases the lock on the model now in place.
            M newModel = introspector.initialize(dataSource);
            if (newModel != oldModel) {
                newModel.acquireLock(this);
                dataSource.setModel(newModel);
                oldModel.releaseLock(this);
                oldModel = newModel;
            }

            H holder;
            try {
                // On a failed connection the error is stored on a root that supports it, listeners
                // are told of the change, and the method returns; the outer finally still releases
                // the model lock.
                holder = dataSource.getConnection();
            } catch (Exception e) {
                LOG.warn("While trying to connect for introspection of the data source %s failed".formatted(dataSource.getDistinctiveName()), e);
                if (oldModel.getRoot() instanceof IntrospectionErrorAware root) {
                    root.setIntrospectionError(e);
                    ((BasicDataSource) dataSource).modelChanged();
                }
                return;
            }
            // A successful connection clears any error left by an earlier failed attempt.
            if (oldModel.getRoot() instanceof IntrospectionErrorAware root) {
                root.clearIntrospectionError();
            }

            var context = introspector.createContext(holder.getConnection(), dataSource, project);
            // The path is computed from the root of the model now in place, which after a swap is
            // the new model, not the root used for the registry key.
            context.addIntrospectionPath(ObjectPathUtil.pathToRoot(introspectionUnit != null ? introspectionUnit : oldModel.getRoot()));
            context.setDeepMode(deepMode);

            try {
                // The inner finally returns the connection even if introspect throws; the lock is
                // released afterwards by the outer finally.
                introspector.introspect(context, newModel);
            } finally {
                dataSource.releaseConnection(holder);
            }
        } finally {
            oldModel.releaseLock(this);
        }

        // The Psi cache must also be cleared, and the data source notified of the model change.
        ApplicationManager.getApplication().invokeLater(() -> {
            // Only reached when introspection completes normally; the refresh runs later on the UI
            // thread in a non-modal state.
            DbPsiFacade.getInstance(project).clearCaches();
            ((BasicDataSource) dataSource).modelChanged();
        }, ModalityState.nonModal());

        LOG.info("Introspection completed for data source " + dataSource.getDistinctiveName());
    }
}
