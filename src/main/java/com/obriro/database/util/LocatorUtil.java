/*
 * Pulls the project, editor, file editor or virtual file out of an action event or data context
 * through the platform's data keys. Every accessor returns null when the context does not supply
 * the value. The event-based accessors share getResource and cast its result to the type matching
 * their key.
 */
package com.obriro.database.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocatorUtil {

    private LocatorUtil() {
    }

    @Nullable
    public static Project getProject(@NotNull AnActionEvent e) {
        return (Project) getResource(e, PlatformDataKeys.PROJECT);
    }

    @Nullable
    public static Project getProject(@NotNull Component component) {
        DataContext dataContext = DataManager.getInstance().getDataContext(component);
        return PlatformDataKeys.PROJECT.getData(dataContext);
    }

    @Nullable
    public static Editor getEditor(@NotNull AnActionEvent e) {
        return (Editor) getResource(e, PlatformDataKeys.EDITOR);
    }

    @Nullable
    public static FileEditor getFileEditor(@NotNull AnActionEvent e) {
        return (FileEditor) getResource(e, PlatformDataKeys.FILE_EDITOR);
    }

    @Nullable
    public static VirtualFile getVirtualFile(@NotNull AnActionEvent e) {
        return (VirtualFile) getResource(e, PlatformDataKeys.VIRTUAL_FILE);
    }

    @Nullable
    public static VirtualFile getVirtualFile(@NotNull DataContext dataContext) {
        return PlatformDataKeys.VIRTUAL_FILE.getData(dataContext);
    }

    @Nullable
    public static Object getResource(@NotNull AnActionEvent e, @NotNull DataKey<?> key) {
        return e.getData(key);
    }
}
