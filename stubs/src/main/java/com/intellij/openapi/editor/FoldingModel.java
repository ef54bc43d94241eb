// Stand-in for com.intellij.openapi.editor.FoldingModel: the folded regions of an editor.
package com.intellij.openapi.editor;

public interface FoldingModel {
  void runBatchFoldingOperation(Runnable operation);
}
