// Stand-in for the IntelliJ Platform's DataContext: data of the place an action runs in.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    DataContext EMPTY_CONTEXT = id -> null;

    Object getData(String dataId);

    default <T> T getData(DataKey<T> key) {
        return key.getData(this);
    }
}
