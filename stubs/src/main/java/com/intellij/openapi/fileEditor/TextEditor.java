// Stand-in for the IntelliJ Platform's TextEditor: a FileEditor showing an Editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

public interface TextEditor extends FileEditor {
    Editor getEditor();
}
