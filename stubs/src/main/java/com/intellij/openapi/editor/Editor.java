// Stand-in for com.intellij.openapi.editor.Editor: a text editor component over a Document.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface Editor extends com.intellij.openapi.util.UserDataHolder {
  Project getProject();

  CaretModel getCaretModel();

  SelectionModel getSelectionModel();

  EditorSettings getSettings();

  Document getDocument();

  JComponent getComponent();

  JComponent getContentComponent();

  boolean isViewer();

  FoldingModel getFoldingModel();

  com.intellij.openapi.vfs.VirtualFile getVirtualFile();

  /** User data is kept as client properties of the content component. */
  @Override
  @SuppressWarnings("unchecked")
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return (T) getContentComponent().getClientProperty(key);
  }

  @Override
  default <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    getContentComponent().putClientProperty(key, value);
  }

  default void setBorder(javax.swing.border.Border border) {
    getComponent().setBorder(border);
  }
}
