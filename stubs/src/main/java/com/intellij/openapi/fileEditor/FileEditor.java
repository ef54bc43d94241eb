// Stand-in for the IntelliJ Platform's FileEditor: the component that edits a file in the editor area.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    String getName();

    default VirtualFile getFile() {
        return null;
    }

    default boolean isValid() {
        return true;
    }

    default boolean isModified() {
        return false;
    }

    default void setState(FileEditorState state) {
    }

    default void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
    }

    default void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
    }
}
