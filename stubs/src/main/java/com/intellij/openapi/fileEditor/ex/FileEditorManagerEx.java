// Stand-in for the IntelliJ Platform's FileEditorManagerEx.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManagerEx extends FileEditorManager {
    public FileEditor[] openFile(VirtualFile file, Object window, FileEditorOpenOptions options) {
        return openFile(file, options.getRequestFocus());
    }
}
