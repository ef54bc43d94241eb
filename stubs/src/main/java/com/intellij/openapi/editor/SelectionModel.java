// Stand-in for com.intellij.openapi.editor.SelectionModel: the text selection of an editor.
package com.intellij.openapi.editor;

public interface SelectionModel {
  /** @return the selected text, null if nothing is selected */
  String getSelectedText();

  int getSelectionStart();

  int getSelectionEnd();

  void setSelection(int startOffset, int endOffset);

  void addSelectionListener(com.intellij.openapi.editor.event.SelectionListener listener);
}
