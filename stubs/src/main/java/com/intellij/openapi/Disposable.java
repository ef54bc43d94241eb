// Stand-in for the IntelliJ Platform's Disposable: something released with its parent (see Disposer).
package com.intellij.openapi;

public interface Disposable {
    void dispose();

    /** A disposable with nothing to release itself (only its children). */
    interface Default extends Disposable {
        @Override
        default void dispose() {
        }
    }

    /** A disposable told before its children are disposed. */
    interface Parent extends Disposable {
        void beforeTreeDispose();
    }
}
