// Stand-in for the IntelliJ Platform's PersistentStateComponent: a service whose state is saved as XML (see @State).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    /** Called once the state is loaded (or found missing). */
    default void initializeComponent() {
    }
}
