// Stand-in for com.intellij.openapi.editor.event.SelectionEvent: a change of an editor's selection.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.util.TextRange;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
  private final TextRange newRange;

  public SelectionEvent(Object editor, TextRange newRange) {
    super(editor);
    this.newRange = newRange;
  }

  public TextRange getNewRange() {
    return newRange;
  }
}
