// Stand-in for the IntelliJ Platform's ComponentManager: a holder of services and of a message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
    /** The one instance bound to the class in plugin.xml (or a @Service class), created on first use; null if none. */
    <T> T getService(Class<T> serviceClass);

    MessageBus getMessageBus();

    boolean isDisposed();

    Condition<?> getDisposed();
}
