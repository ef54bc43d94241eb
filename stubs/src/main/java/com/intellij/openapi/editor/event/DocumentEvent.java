// Stand-in for com.intellij.openapi.editor.event.DocumentEvent: a change of a Document.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import java.util.EventObject;

public class DocumentEvent extends EventObject {
  public DocumentEvent(Document document) {
    super(document);
  }

  public Document getDocument() {
    return (Document) getSource();
  }
}
