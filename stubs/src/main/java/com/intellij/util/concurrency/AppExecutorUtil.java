// Stand-in for the IntelliJ Platform's AppExecutorUtil: the shared pool of daemon threads.
package com.intellij.util.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppExecutorUtil {
    private static final ScheduledThreadPoolExecutor POOL = new ScheduledThreadPoolExecutor(4, r -> {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setDaemon(true);
        return t;
    });
    private static final java.util.concurrent.ExecutorService CACHED = Executors.newCachedThreadPool(r -> {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setDaemon(true);
        return t;
    });

    public static java.util.concurrent.ExecutorService getAppExecutorService() {
        return CACHED;
    }

    public static ScheduledExecutorService getAppScheduledExecutorService() {
        return POOL;
    }
}
