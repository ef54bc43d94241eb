// Stand-in for com.intellij.openapi.editor.EditorSettings: only soft wraps change the plain text area; the rest is look.
package com.intellij.openapi.editor;

import javax.swing.JTextArea;

public class EditorSettings {
  private final JTextArea area;

  public EditorSettings(JTextArea area) {
    this.area = area;
  }

  public void setUseSoftWraps(boolean b) {
    area.setLineWrap(b);
  }

  public void setLineNumbersShown(boolean b) {
  }

  public void setLineMarkerAreaShown(boolean b) {
  }

  public void setFoldingOutlineShown(boolean b) {
  }

  public void setRightMarginShown(boolean b) {
  }

  public void setWrapWhenTypingReachesRightMargin(boolean b) {
  }

  public void setAdditionalLinesCount(int n) {
  }

  public void setAdditionalColumnsCount(int n) {
  }

  public void setAdditionalPageAtBottom(boolean b) {
  }
}
