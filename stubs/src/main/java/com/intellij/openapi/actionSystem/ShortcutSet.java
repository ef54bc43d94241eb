// Stand-in for the IntelliJ Platform's ShortcutSet.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
    Shortcut[] getShortcuts();
}
