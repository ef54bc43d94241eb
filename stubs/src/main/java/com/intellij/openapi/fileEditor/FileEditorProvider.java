// Stand-in for the IntelliJ Platform's FileEditorProvider: makes the editor of the files it accepts
// (plugin.xml <fileEditorProvider implementation=..>).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditorProvider {
    boolean accept(Project project, VirtualFile file);

    FileEditor createEditor(Project project, VirtualFile file);

    default String getEditorTypeId() {
        return getClass().getName();
    }

    default FileEditorPolicy getPolicy() {
        return FileEditorPolicy.NONE;
    }
}
