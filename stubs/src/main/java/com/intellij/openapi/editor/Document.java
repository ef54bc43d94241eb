// Stand-in for com.intellij.openapi.editor.Document: editable text.
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  default CharSequence getCharsSequence() {
    return getText();
  }

  default int getTextLength() {
    return getText().length();
  }

  void setText(CharSequence text);

  void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener);

  /** Text in [start, end) can then only be changed by setText, not by typing. */
  void createGuardedBlock(int startOffset, int endOffset);

  default String getText(com.intellij.openapi.util.TextRange range) {
    return getText().substring(range.getStartOffset(), range.getEndOffset());
  }

  default void insertString(int offset, CharSequence text) {
    String old = getText();
    setText(old.substring(0, offset) + text + old.substring(offset));
  }
}
