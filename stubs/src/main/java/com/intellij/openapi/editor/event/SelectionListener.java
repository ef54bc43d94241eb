// Stand-in for com.intellij.openapi.editor.event.SelectionListener: told when an editor's selection changes.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
  void selectionChanged(SelectionEvent e);
}
