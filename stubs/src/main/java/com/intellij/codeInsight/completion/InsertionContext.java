// Stand-in for com.intellij.codeInsight.completion.InsertionContext: the editor a lookup element was inserted into.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

public interface InsertionContext {
  Editor getEditor();

  Document getDocument();

  /** @return the offset after the inserted text */
  int getTailOffset();
}
