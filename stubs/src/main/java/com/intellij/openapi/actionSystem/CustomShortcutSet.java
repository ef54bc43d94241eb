// Stand-in for the IntelliJ Platform's CustomShortcutSet.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.util.Arrays;

public final class CustomShortcutSet implements ShortcutSet {
    public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);
    private final Shortcut[] shortcuts;

    public CustomShortcutSet(Shortcut... shortcuts) {
        this.shortcuts = Arrays.stream(shortcuts).filter(s -> s != null).toArray(Shortcut[]::new);
    }

    public CustomShortcutSet(KeyStroke... strokes) {
        this(Arrays.stream(strokes).map(k -> new KeyboardShortcut(k, null)).toArray(Shortcut[]::new));
    }

    @Override
    public Shortcut[] getShortcuts() {
        return shortcuts.clone();
    }
}
