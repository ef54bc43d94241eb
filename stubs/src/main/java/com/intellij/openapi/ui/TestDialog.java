// Stand-in for com.intellij.openapi.ui.TestDialog: answers Messages boxes in tests (the button index returned).
package com.intellij.openapi.ui;

public interface TestDialog {
  TestDialog DEFAULT = null;
  TestDialog OK = message -> Messages.OK;
  TestDialog NO = message -> Messages.NO;

  int show(String message);
}
