// Stand-in for the IntelliJ Platform's CodeVisionRelativeOrdering: where a code vision provider's lens goes.
package com.intellij.codeInsight.codeVision;

public abstract class CodeVisionRelativeOrdering {
  public static final class CodeVisionRelativeOrderingFirst extends CodeVisionRelativeOrdering {
    public static final CodeVisionRelativeOrderingFirst INSTANCE = new CodeVisionRelativeOrderingFirst();
  }
}
