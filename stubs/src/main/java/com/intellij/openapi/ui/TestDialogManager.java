// Stand-in for com.intellij.openapi.ui.TestDialogManager: the TestDialog that Messages asks instead of showing a box.
package com.intellij.openapi.ui;

public final class TestDialogManager {
  private static volatile TestDialog testDialog;

  public static TestDialog setTestDialog(TestDialog dialog) {
    TestDialog old = testDialog;
    testDialog = dialog;
    return old;
  }

  static TestDialog getTestDialog() {
    return testDialog;
  }
}
