// Stand-in for com.intellij.openapi.editor.EditorKind: what an editor is made for.
package com.intellij.openapi.editor;

public enum EditorKind {
  MAIN_EDITOR
}
