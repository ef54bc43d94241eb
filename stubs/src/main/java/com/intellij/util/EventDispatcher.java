// Stand-in for the IntelliJ Platform's EventDispatcher: a list of listeners of one interface.
package com.intellij.util;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public final class EventDispatcher<T extends EventListener> {
  private final List<T> myListeners = new CopyOnWriteArrayList<>();

  private EventDispatcher() {
  }

  public static <T extends EventListener> @NotNull EventDispatcher<T> create(@NotNull Class<T> listenerClass) {
    return new EventDispatcher<>();
  }

  public void addListener(@NotNull T listener) {
    myListeners.add(listener);
  }

  public void removeListener(@NotNull T listener) {
    myListeners.remove(listener);
  }

  public @NotNull List<T> getListeners() {
    return myListeners;
  }
}
