// Stand-in for the IntelliJ Platform's EditorColorsListener: told when the global scheme changes.
package com.intellij.openapi.editor.colors;

public interface EditorColorsListener {
    void globalSchemeChange(EditorColorsScheme scheme);
}
