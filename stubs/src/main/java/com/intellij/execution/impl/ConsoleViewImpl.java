// Stand-in for the IntelliJ Platform's ConsoleViewImpl: a read-only text log in a viewer editor.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class ConsoleViewImpl implements Disposable {
  private final Document document = EditorFactory.getInstance().createDocument("");
  private final Editor editor;

  public ConsoleViewImpl(Project project, boolean viewer) {
    editor = EditorFactory.getInstance().createEditor(document, project, null, viewer);
  }

  public synchronized void print(String text, ConsoleViewContentType contentType) {
    document.setText(document.getText() + text);
  }

  /** Text is shown at once, nothing is deferred. */
  public void flushDeferredText() {
  }

  public Editor getEditor() {
    return editor;
  }

  public JComponent getComponent() {
    return editor.getComponent();
  }

  public void scrollToEnd() {
    scrollTo(document.getTextLength());
  }

  public void scrollTo(int offset) {
    if (editor.getContentComponent() instanceof JTextComponent text) text.setCaretPosition(Math.min(offset, document.getTextLength()));
  }

  public synchronized void clear() {
    document.setText("");
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(editor);
  }
}
