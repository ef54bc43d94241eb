// Stand-in for the IntelliJ Platform's Alarm: runs requests after a delay, on the Swing thread or a pooled thread;
// cancelled requests do not run; disposed with its parent.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class Alarm implements Disposable {
  private static final ScheduledExecutorService ourScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Alarm");
    t.setDaemon(true);
    return t;
  });

  private final ThreadToUse myThreadToUse;
  private final List<ScheduledFuture<?>> myRequests = new ArrayList<>();
  private volatile boolean myDisposed;

  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

  public Alarm(@NotNull ThreadToUse threadToUse, @NotNull Disposable parent) {
    myThreadToUse = threadToUse;
    Disposer.register(parent, this);
  }

  public void addRequest(@NotNull Runnable request, long delayMillis, @NotNull ModalityState modalityState) {
    if (myDisposed) return;
    Runnable run = myThreadToUse == ThreadToUse.SWING_THREAD ? () -> SwingUtilities.invokeLater(() -> {
      if (!myDisposed) request.run();
    }) : request;
    synchronized (myRequests) {
      myRequests.removeIf(ScheduledFuture::isDone);
      myRequests.add(ourScheduler.schedule(run, delayMillis, TimeUnit.MILLISECONDS));
    }
  }

  public void cancelAllRequests() {
    synchronized (myRequests) {
      myRequests.forEach(f -> f.cancel(false));
      myRequests.clear();
    }
  }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }
}
