// Stand-in for the IntelliJ Platform's ModalityState: this host runs all Swing-thread work in one order.
package com.intellij.openapi.application;

public final class ModalityState {
    private static final ModalityState ANY = new ModalityState();

    public static ModalityState any() {
        return ANY;
    }

    public static ModalityState nonModal() {
        return ANY;
    }

    public static ModalityState defaultModalityState() {
        return ANY;
    }

    public static ModalityState current() {
        return ANY;
    }
}
