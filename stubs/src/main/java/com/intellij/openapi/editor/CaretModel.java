// Stand-in for com.intellij.openapi.editor.CaretModel: the caret of an editor.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  VisualPosition getVisualPosition();

  void moveToOffset(int offset);
}
