// Stand-in for the IntelliJ Platform's DataSink: receives the data a UiDataProvider offers.
package com.intellij.openapi.actionSystem;

public interface DataSink {
    <T> void set(DataKey<T> key, T data);
}
