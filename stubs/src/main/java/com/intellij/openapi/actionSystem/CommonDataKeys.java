// Stand-in for the IntelliJ Platform's CommonDataKeys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class CommonDataKeys {
    public static final DataKey<Project> PROJECT = DataKey.create("project");
    public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
    public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");
    public static final DataKey<Object> PSI_ELEMENT = DataKey.create("psi.Element");
    public static final DataKey<Object> NAVIGATABLE = DataKey.create("Navigatable");
}
