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
    return new TextAreaEditor((SwingDocument) document, project, isViewer);
  }

  public Editor createEditor(Document document, Project project, com.intellij.openapi.vfs.VirtualFile file, boolean isViewer, EditorKind kind) {
    Editor editor = createEditor(document, project, (FileType) null, isViewer);
    ((TextAreaEditor) editor).setFile(file);
    return editor;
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
    private final java.util.List<int[]> guarded = new java.util.ArrayList<>();
    private boolean unguarded;

    SwingDocument() {
      setDocumentFilter(new javax.swing.text.DocumentFilter() {
        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
          if (editable(offset, offset + length)) fb.remove(offset, length);
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String s, javax.swing.text.AttributeSet a) throws BadLocationException {
          if (editable(offset, offset)) fb.insertString(offset, s, a);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String s, javax.swing.text.AttributeSet a) throws BadLocationException {
          if (editable(offset, offset + length)) fb.replace(offset, length, s, a);
        }
      });
    }

    private boolean editable(int start, int end) {
      return unguarded || guarded.stream().noneMatch(g -> start == end ? start >= g[0] && start < g[1] : start < g[1] && end > g[0]);
    }

    @Override
    public void createGuardedBlock(int startOffset, int endOffset) {
      guarded.add(new int[]{startOffset, endOffset});
    }

    @Override
    public void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
      addDocumentListener(new javax.swing.event.DocumentListener() {
        public void insertUpdate(javax.swing.event.DocumentEvent e) {
          listener.documentChanged(new com.intellij.openapi.editor.event.DocumentEvent(SwingDocument.this));
        }

        public void removeUpdate(javax.swing.event.DocumentEvent e) {
          listener.documentChanged(new com.intellij.openapi.editor.event.DocumentEvent(SwingDocument.this));
        }

        public void changedUpdate(javax.swing.event.DocumentEvent e) {
        }
      });
    }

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
      unguarded = true;
      try {
        remove(0, getLength());
        insertString(0, text == null ? "" : text.toString(), null);
      } catch (BadLocationException e) {
        throw new IllegalStateException(e);
      } finally {
        unguarded = false;
      }
    }
  }

  static final class TextAreaEditor implements com.intellij.openapi.editor.ex.EditorEx, CaretModel, com.intellij.openapi.editor.ex.FoldingModelEx {
    private final SwingDocument document;
    private final Project project;
    private final JTextArea textArea;
    private final JScrollPane component;
    private final boolean viewer;
    private com.intellij.openapi.vfs.VirtualFile file;

    TextAreaEditor(SwingDocument document, Project project, boolean viewer) {
      this.document = document;
      this.project = project;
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

    @Override
    public Project getProject() {
      return project;
    }

    @Override
    public CaretModel getCaretModel() {
      return this;
    }

    @Override
    public SelectionModel getSelectionModel() {
      return new SelectionModel() {
        public String getSelectedText() {
          return textArea.getSelectedText();
        }

        public int getSelectionStart() {
          return textArea.getSelectionStart();
        }

        public int getSelectionEnd() {
          return textArea.getSelectionEnd();
        }

        public void setSelection(int startOffset, int endOffset) {
          textArea.select(startOffset, endOffset);
        }

        public void addSelectionListener(com.intellij.openapi.editor.event.SelectionListener listener) {
          // as in the platform, only a change of the selection is an event, not every caret update
          textArea.addCaretListener(new javax.swing.event.CaretListener() {
            private com.intellij.openapi.util.TextRange last = new com.intellij.openapi.util.TextRange(getSelectionStart(), getSelectionEnd());

            public void caretUpdate(javax.swing.event.CaretEvent e) {
              var range = new com.intellij.openapi.util.TextRange(Math.min(e.getDot(), e.getMark()), Math.max(e.getDot(), e.getMark()));
              if (range.equals(last)) return;
              last = range;
              listener.selectionChanged(new com.intellij.openapi.editor.event.SelectionEvent(TextAreaEditor.this, range));
            }
          });
        }
      };
    }

    @Override
    public EditorSettings getSettings() {
      return new EditorSettings(textArea);
    }

    @Override
    public int getOffset() {
      return textArea.getCaretPosition();
    }

    @Override
    public void moveToOffset(int offset) {
      textArea.setCaretPosition(offset);
    }

    @Override
    public VisualPosition getVisualPosition() {
      int offset = getOffset();
      javax.swing.text.Element root = document.getDefaultRootElement();
      int line = root.getElementIndex(offset);
      return new VisualPosition(line, offset - root.getElement(line).getStartOffset());
    }

    @Override
    public FoldingModel getFoldingModel() {
      return this;
    }

    @Override
    public void runBatchFoldingOperation(Runnable operation) {
      operation.run();
    }

    @Override
    public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
      return file != null ? file : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
    }

    @Override
    public void setFile(com.intellij.openapi.vfs.VirtualFile file) {
      this.file = file;
    }

    @Override
    public void setCaretVisible(boolean visible) {
      textArea.getCaret().setVisible(visible);
    }

    @Override
    public void setVerticalScrollbarVisible(boolean visible) {
      component.setVerticalScrollBarPolicy(visible ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public void setHorizontalScrollbarVisible(boolean visible) {
      component.setHorizontalScrollBarPolicy(visible ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }
  }
}
