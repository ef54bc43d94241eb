/*
 * Gives each file editor a SqlToolbar panel when the file has an executable-file provider, and
 * stores that toolbar on the editor under SQL_TOOLBAR_KEY. For each editor the returned function
 * builds a new toolbar and attaches any session already mapped to the file. It then disposes a
 * toolbar previously stored on the editor and stores the new one. CommitRollbackAction.getSession
 * reads this key.
 */
package com.obriro.database.execution.ui.sqltoolbar;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationProvider;

import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlToolbarProvider implements EditorNotificationProvider {

    @Override
    public @Nullable Function<? super @NotNull FileEditor, ? extends @Nullable JComponent> collectNotificationData(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        return fileEditor -> {
            ExecutableFileProvider provider = ExecutableFileProvider.getProviderByVirtualFile(project, virtualFile);
            if (provider != null) {
                SqlToolbar sqlEditorToolbar = new SqlToolbar(project, virtualFile, fileEditor, provider);
                // rebind session
                DatabaseSession session = DatabaseSessionManager.getInstance(project).findSessionByFile(virtualFile);
                // Reattaching the mapped session keeps the file bound to it when the toolbar is
                // rebuilt.
                if (session != null) {
                    sqlEditorToolbar.onSelectSession(session);
                }
                // rebind editor to toolbar
                SqlToolbar existToolbar = fileEditor.getUserData(ExecutionKeys.SQL_TOOLBAR_KEY);
                if (existToolbar != null) {
                    // The replaced toolbar is disposed so it is released once the editor stops
                    // referencing it.
                    Disposer.dispose(existToolbar);
                }
                fileEditor.putUserData(ExecutionKeys.SQL_TOOLBAR_KEY, sqlEditorToolbar);
                return sqlEditorToolbar;
            } else {
                // Clearing the key keeps actions from finding a stale toolbar after the file loses
                // its provider.
                fileEditor.putUserData(ExecutionKeys.SQL_TOOLBAR_KEY, null);
                return null;
            }
        };
    }
}
