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
}
