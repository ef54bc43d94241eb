// Stand-in for the IntelliJ Platform's ReadAction: this host has no read lock, the code runs at once.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class ReadAction {
    public static <E extends Throwable> void run(ThrowableRunnable<E> r) throws E {
        r.run();
    }

    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> c) throws E {
        return c.compute();
    }

    public interface ThrowableRunnable<E extends Throwable> {
        void run() throws E;
    }
}
