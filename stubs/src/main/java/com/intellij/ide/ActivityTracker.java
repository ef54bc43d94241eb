// Stand-in for the IntelliJ Platform's ActivityTracker: counts activity (toolbars here update on a timer).
package com.intellij.ide;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final AtomicInteger count = new AtomicInteger();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void inc() {
        count.incrementAndGet();
    }

    public int getCount() {
        return count.get();
    }
}
