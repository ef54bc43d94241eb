// Stand-in for the IntelliJ Platform's ProgressManager: runs tasks with an indicator bound to the running thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.concurrent.Future;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public static void checkCanceled() {
        ProgressIndicator i = CURRENT.get();
        if (i != null) i.checkCanceled();
    }

    /** Shows a detail line (text2) on the indicator of this thread, if any. */
    public static void progress2(String text) {
        ProgressIndicator i = CURRENT.get();
        if (i != null) i.setText2(text);
    }

    /** The indicator of the task running on this thread, or null. */
    public ProgressIndicator getProgressIndicator() {
        return CURRENT.get();
    }

    /** A background task runs on a pooled thread, a modal one at once on this thread. */
    public void run(Task task) {
        if (task instanceof Task.Backgroundable b) {
            runProcessWithProgressAsynchronously(b, new BackgroundableProcessIndicator(b));
        } else {
            EmptyProgressIndicator i = new EmptyProgressIndicator();
            runTask(task, i, Runnable::run);
        }
    }

    public Future<?> runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
        return AppExecutorUtil.getAppExecutorService().submit(
                () -> runTask(task, indicator, r -> ApplicationManager.getApplication().invokeLater(r)));
    }

    private static void runTask(Task task, ProgressIndicator indicator, java.util.function.Consumer<Runnable> callbacks) {
        Throwable error = null;
        ProgressIndicator old = CURRENT.get();
        CURRENT.set(indicator);
        try {
            indicator.start();
            task.run(indicator);
        } catch (Throwable t) {
            error = t;
        } finally {
            indicator.stop();
            CURRENT.set(old);
        }
        Throwable e = error;
        callbacks.accept(() -> {
            try {
                if (e instanceof ProcessCanceledException || indicator.isCanceled()) task.onCancel();
                else if (e != null) task.onThrowable(e);
                else task.onSuccess();
            } finally {
                task.onFinished();
            }
        });
    }

    /**
     * Runs the computation at once with a fresh indicator and waits for it; called on the Swing thread, as the platform's
     * modal progress, it runs on a thread of its own while the Swing thread goes on dispatching events (e.g. a password prompt).
     */
    @SuppressWarnings("unchecked")
    public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> c, String title,
                                                                           boolean canBeCanceled, Project project) throws E {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            Object[] result = new Object[1];
            Throwable[] error = new Throwable[1];
            java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            Thread worker = new Thread(() -> {
                try {
                    result[0] = runProcessWithProgressSynchronously(c, title, canBeCanceled, project);
                } catch (Throwable e) {
                    error[0] = e;
                } finally {
                    loop.exit();
                }
            }, title);
            worker.start();
            loop.enter();
            try {
                worker.join(); // enter() may return early
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (error[0] instanceof RuntimeException e) throw e;
            if (error[0] instanceof Error e) throw e;
            if (error[0] != null) throw (E) error[0];
            return (T) result[0];
        }
        ProgressIndicator old = CURRENT.get();
        CURRENT.set(new EmptyProgressIndicator());
        try {
            return c.compute();
        } finally {
            CURRENT.set(old);
        }
    }

    /** @return false if the process was cancelled */
    public boolean runProcessWithProgressSynchronously(Runnable r, String title, boolean canBeCanceled, Project project) {
        try {
            return runProcessWithProgressSynchronously(() -> {
                r.run();
                return true;
            }, title, canBeCanceled, project);
        } catch (ProcessCanceledException e) {
            return false;
        }
    }
}
