// Stand-in for the IntelliJ Platform's KeyboardShortcut: one or two key strokes.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class KeyboardShortcut extends Shortcut {
    private final KeyStroke first, second;

    public KeyboardShortcut(KeyStroke first, KeyStroke second) {
        this.first = first;
        this.second = second;
    }

    public KeyStroke getFirstKeyStroke() {
        return first;
    }

    public KeyStroke getSecondKeyStroke() {
        return second;
    }
}
