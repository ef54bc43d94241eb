// Stand-in for com.intellij.openapi.editor.Editor: a text editor component over a Document.
package com.intellij.openapi.editor;

import javax.swing.JComponent;

public interface Editor {
  Document getDocument();

  JComponent getComponent();

  JComponent getContentComponent();

  boolean isViewer();
}
