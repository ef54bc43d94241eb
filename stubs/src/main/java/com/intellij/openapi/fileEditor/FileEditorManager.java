// Stand-in for the IntelliJ Platform's FileEditorManager: the files open in the editor area of a project.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManager {
    private static final Key<FileEditorManager> KEY = Key.create("FileEditorManager");

    public static synchronized FileEditorManager getInstance(Project project) {
        FileEditorManager m = project.getUserData(KEY);
        if (m == null) project.putUserData(KEY, m = new FileEditorManagerImpl(project));
        return m;
    }

    public abstract Project getProject();

    /** Opens the file (or selects its tab) with the first provider that accepts it, else as text. */
    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

    public abstract void closeFile(VirtualFile file);

    public abstract FileEditor[] getEditors(VirtualFile file);

    public abstract FileEditor[] getAllEditors();

    public abstract VirtualFile[] getOpenFiles();

    public abstract FileEditor getSelectedEditor();

    public abstract Editor getSelectedTextEditor();

    public FileEditor getFocusedEditor() {
        return getSelectedEditor();
    }

    public abstract void updateFilePresentation(VirtualFile file);
}
