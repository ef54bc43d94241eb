// Stand-in for com.intellij.ui.LanguageTextField: an EditorTextField over the document of an in-memory file of the
// language's file type, so the document has the language's PSI and Ctrl+Space completes in it (plain text when the
// language is null or has no file type).
package com.intellij.ui;

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class LanguageTextField extends EditorTextField {
  private final LightVirtualFile file;

  public LanguageTextField(Language language, Project project, String value, boolean oneLineMode) {
    this(file(language, value), project, value, oneLineMode);
  }

  private LanguageTextField(LightVirtualFile file, Project project, String value, boolean oneLineMode) {
    super(file == null ? EditorFactory.getInstance().createDocument(value) : FileDocumentManager.getInstance().getDocument(file),
          project, file == null ? null : file.getFileType(), false, oneLineMode);
    this.file = file;
  }

  private static LightVirtualFile file(Language language, String value) {
    LanguageFileType type = language == null ? null : FileTypeRegistry.getInstance().findFileTypeByLanguage(language);
    return type == null ? null : new LightVirtualFile("fragment." + type.getDefaultExtension(), type, value);
  }

  @Override
  void editorCreated(Editor editor, Project project) {
    if (file == null) return;
    editor.getContentComponent().getInputMap().put(KeyStroke.getKeyStroke("ctrl SPACE"), "codeCompletion");
    editor.getContentComponent().getActionMap().put("codeCompletion", new AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        new CodeCompletionHandlerBase(CompletionType.BASIC).invokeCompletion(project, editor);
      }
    });
  }
}
