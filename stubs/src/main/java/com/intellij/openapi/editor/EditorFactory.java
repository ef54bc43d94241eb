// Stand-in for com.intellij.openapi.editor.EditorFactory: documents kept in a Swing text document, editors are JTextAreas in a scroll pane.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import java.awt.Font;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    SwingDocument document = new SwingDocument();
    document.setText(text);
    return document;
  }

  public Editor createEditor(Document document, Project project, FileType fileType, boolean isViewer) {
    return new TextAreaEditor((SwingDocument) document, isViewer);
  }

  public Editor createEditor(Document document, Project project) {
    return createEditor(document, project, null, false);
  }

  public Editor createEditor(Document document) {
    return createEditor(document, null, null, false);
  }

  public Editor createViewer(Document document, Project project) {
    return createEditor(document, project, null, true);
  }

  public void releaseEditor(Editor editor) {
  }

  static final class SwingDocument extends PlainDocument implements Document {
    @Override
    public String getText() {
      try {
        return getText(0, getLength());
      } catch (BadLocationException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void setText(CharSequence text) {
      try {
        remove(0, getLength());
        insertString(0, text == null ? "" : text.toString(), null);
      } catch (BadLocationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  static final class TextAreaEditor implements Editor {
    private final SwingDocument document;
    private final JTextArea textArea;
    private final JScrollPane component;
    private final boolean viewer;

    TextAreaEditor(SwingDocument document, boolean viewer) {
      this.document = document;
      this.viewer = viewer;
      textArea = new JTextArea(document, null, 6, 40);
      textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      textArea.setEditable(!viewer);
      component = new JScrollPane(textArea);
    }

    @Override
    public Document getDocument() {
      return document;
    }

    @Override
    public JComponent getComponent() {
      return component;
    }

    @Override
    public JComponent getContentComponent() {
      return textArea;
    }

    @Override
    public boolean isViewer() {
      return viewer;
    }
  }
}
