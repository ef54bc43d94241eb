// Stand-in for com.intellij.ui.LanguageTextField: an EditorTextField over a document of the given language (plain text when none).
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;

public class LanguageTextField extends EditorTextField {
  public LanguageTextField(Language language, Project project, String value, boolean oneLineMode) {
    super(EditorFactory.getInstance().createDocument(value), project, null, false, oneLineMode);
  }
}
