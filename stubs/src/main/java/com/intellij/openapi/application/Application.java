// Stand-in for the IntelliJ Platform's Application: the application-level services, bus and threads.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
    void invokeLater(Runnable r);

    void invokeLater(Runnable r, ModalityState state);

    void invokeLater(Runnable r, Condition<?> expired);

    void invokeLater(Runnable r, ModalityState state, Condition<?> expired);

    void invokeAndWait(Runnable r);

    void invokeAndWait(Runnable r, ModalityState state);

    boolean isDispatchThread();

    Future<?> executeOnPooledThread(Runnable r);

    <T> Future<T> executeOnPooledThread(Callable<T> c);

    boolean isUnitTestMode();

    boolean isInternal();

    boolean isHeadlessEnvironment();

    void runReadAction(Runnable r);

    <T> T runReadAction(Computable<T> c);

    void runWriteAction(Runnable r);

    <T> T runWriteAction(Computable<T> c);

    /** Writes the state of the application's and open projects' persistent services. */
    void saveSettings();
}
