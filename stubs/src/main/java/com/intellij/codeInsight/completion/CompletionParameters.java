// Stand-in for com.intellij.codeInsight.completion.CompletionParameters: where completion was invoked.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public interface CompletionParameters {
  Editor getEditor();

  /** @return the caret offset */
  int getOffset();

  /** @return the element at the caret in the file as typed, without the dummy identifier */
  PsiElement getOriginalPosition();
}
