// Stand-in for the IntelliJ Platform's TextEditorProvider: the default text editor of files.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.Map;
import java.util.WeakHashMap;

public class TextEditorProvider implements FileEditorProvider {
    private static final TextEditorProvider INSTANCE = new TextEditorProvider();
    private final Map<Editor, TextEditor> editors = new WeakHashMap<>();

    public static TextEditorProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(Project project, VirtualFile file) {
        return !file.isDirectory();
    }

    @Override
    public FileEditor createEditor(Project project, VirtualFile file) {
        Editor editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file), project);
        TextEditor te = new Impl(editor, file);
        if (com.intellij.psi.PsiManager.getInstance(project).findFile(file) != null) {
            ((javax.swing.JScrollPane) editor.getComponent()).setRowHeaderView(new com.intellij.openapi.editor.impl.EditorGutterComponentImpl(
                    project, file, (javax.swing.JTextArea) editor.getContentComponent()));
        }
        synchronized (editors) {
            editors.put(editor, te);
        }
        return te;
    }

    /** The text editor around an editor (made for it if it has none). */
    public TextEditor getTextEditor(Editor editor) {
        synchronized (editors) {
            return editors.computeIfAbsent(editor, e -> new Impl(e, null));
        }
    }

    private static final class Impl extends UserDataHolderBase implements TextEditor {
        private final Editor editor;
        private final VirtualFile file;

        Impl(Editor editor, VirtualFile file) {
            this.editor = editor;
            this.file = file;
        }

        public Editor getEditor() {
            return editor;
        }

        public JComponent getComponent() {
            return editor.getComponent();
        }

        public JComponent getPreferredFocusedComponent() {
            return editor.getContentComponent();
        }

        public String getName() {
            return "Text";
        }

        public VirtualFile getFile() {
            return file;
        }

        public void dispose() {
            EditorFactory.getInstance().releaseEditor(editor);
        }
    }
}
