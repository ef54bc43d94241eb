// Stand-in for com.intellij.ui.UiInterceptors: lets a test take a dialog instead of showing it (DialogWrapper.show() asks here first).
package com.intellij.ui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

public final class UiInterceptors {
  private static final Deque<UiInterceptor<?>> interceptors = new ArrayDeque<>();

  public static synchronized void register(UiInterceptor<?> interceptor) {
    interceptors.add(interceptor);
  }

  public static boolean tryIntercept(Object ui) {
    UiInterceptor<?> interceptor;
    synchronized (UiInterceptors.class) {
      interceptor = interceptors.peek();
      if (interceptor == null || !interceptor.type.isInstance(ui)) return false;
      interceptors.poll();
    }
    interceptor.intercept(ui);
    return true;
  }

  public static class UiInterceptor<T> {
    final Class<T> type;
    private final Consumer<T> action;

    public UiInterceptor(Class<T> type, Consumer<T> action) {
      this.type = type;
      this.action = action;
    }

    void intercept(Object ui) {
      action.accept(type.cast(ui));
    }
  }
}
