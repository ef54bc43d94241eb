package com.obriro.database.execution.ui.editor;

import com.obriro.database.execution.ui.ResultViewer;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor tab of a {@link ResultViewFile}: shows its viewer; closing the tab disposes the viewer (and its result).
 */
public class ResultViewEditor extends UserDataHolderBase implements FileEditor {
    @NotNull
    private final ResultViewFile file;

    public ResultViewEditor(@NotNull ResultViewFile file) {
        this.file = file;
    }

    @NotNull
    public ResultViewer getViewer() {
        return file.getViewer();
    }

    @Override
    public @NotNull VirtualFile getFile() {
        return file;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return getViewer().getComponent();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return getViewer().getPreferredFocusedComponent();
    }

    @Override
    public @NotNull String getName() {
        return getViewer().getTitle();
    }

    @Override
    public boolean isModified() {
        return file.hasModified();
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void dispose() {
        Disposer.dispose(getViewer());
    }
}
