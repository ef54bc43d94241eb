// Stand-in for com.intellij.ui.EditorTextField: a text field showing an Editor (made when the field is shown) over a Document.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class EditorTextField extends JPanel implements FocusListener {
  private final Document document;
  private final Project project;
  private final FileType fileType;
  private final boolean oneLineMode;
  private Editor editor;

  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    this.document = document;
    this.project = project;
    this.fileType = fileType;
    this.oneLineMode = oneLineMode;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (editor == null) {
      editor = EditorFactory.getInstance().createEditor(document, project, fileType, false);
      if (oneLineMode && editor.getContentComponent() instanceof JTextArea area) {
        area.setRows(1);
        // Enter goes to the field's key bindings instead of breaking the line
        area.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "none");
        if (editor.getComponent() instanceof JScrollPane scrollPane) {
          scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
          // a one-line field scrolls to its caret; a scroll bar would take the line's height
          scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
      }
      editor.getContentComponent().addFocusListener(this);
      add(editor.getComponent(), BorderLayout.CENTER);
      editorCreated(editor, project);
      onEditorAdded(editor);
    }
  }

  void editorCreated(Editor editor, Project project) {
  }

  protected void onEditorAdded(Editor editor) {
  }

  /** @return the editor, null until the field is shown */
  public Editor getEditor() {
    return editor;
  }

  public Document getDocument() {
    return document;
  }

  public String getText() {
    return document.getText();
  }

  public void setText(String text) {
    document.setText(text);
  }

  public void addDocumentListener(DocumentListener listener) {
    if (document instanceof javax.swing.text.Document swingDocument) {
      swingDocument.addDocumentListener(new javax.swing.event.DocumentListener() {
        @Override
        public void insertUpdate(javax.swing.event.DocumentEvent e) {
          listener.documentChanged(new DocumentEvent(document));
        }

        @Override
        public void removeUpdate(javax.swing.event.DocumentEvent e) {
          listener.documentChanged(new DocumentEvent(document));
        }

        @Override
        public void changedUpdate(javax.swing.event.DocumentEvent e) {
        }
      });
    }
  }

  @Override
  public void focusGained(FocusEvent e) {
  }

  @Override
  public void focusLost(FocusEvent e) {
  }
}
