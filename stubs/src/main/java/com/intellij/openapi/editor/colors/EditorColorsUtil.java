// Stand-in for the IntelliJ Platform's EditorColorsUtil: the global scheme.
package com.intellij.openapi.editor.colors;

public final class EditorColorsUtil {
    private EditorColorsUtil() {
    }

    public static EditorColorsScheme getGlobalOrDefaultColorScheme() {
        return EditorColorsManager.getInstance().getGlobalScheme();
    }
}
