// Stand-in for com.intellij.openapi.editor.actionSystem.EditorActionManager: edits of guarded blocks are refused by the document itself, so the handler told of them is not kept.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.Document;

import java.util.function.Consumer;

public class EditorActionManager {
  private static final EditorActionManager INSTANCE = new EditorActionManager();

  public static EditorActionManager getInstance() {
    return INSTANCE;
  }

  public void setReadonlyFragmentModificationHandler(Document document, Consumer<RuntimeException> handler) {
  }
}
