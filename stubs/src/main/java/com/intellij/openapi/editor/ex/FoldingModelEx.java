// Stand-in for com.intellij.openapi.editor.ex.FoldingModelEx: a plain text area folds nothing, so regions only keep their text visible.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.FoldingModel;

public interface FoldingModelEx extends FoldingModel {
  default void createFoldRegion(int startOffset, int endOffset, String placeholder, Object group, boolean neverExpands) {
  }
}
