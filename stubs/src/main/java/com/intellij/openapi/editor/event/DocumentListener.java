// Stand-in for com.intellij.openapi.editor.event.DocumentListener: told after each change of a Document.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface DocumentListener extends EventListener {
  default void documentChanged(DocumentEvent event) {
  }
}
