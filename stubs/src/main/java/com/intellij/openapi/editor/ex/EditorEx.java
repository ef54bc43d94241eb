// Stand-in for com.intellij.openapi.editor.ex.EditorEx: the editor with its view switches.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
  void setCaretVisible(boolean visible);

  void setVerticalScrollbarVisible(boolean visible);

  void setHorizontalScrollbarVisible(boolean visible);

  void setFile(com.intellij.openapi.vfs.VirtualFile file);
}
