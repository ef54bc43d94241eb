// Stand-in for com.intellij.codeInsight.completion.CompletionInitializationContext: set up before a completion run.
package com.intellij.codeInsight.completion;

public class CompletionInitializationContext {
  private String dummyIdentifier = "IntellijIdeaRulezzz ";

  /** The text put at the caret while the file is parsed for completion. */
  public void setDummyIdentifier(String dummyIdentifier) {
    this.dummyIdentifier = dummyIdentifier;
  }

  public String getDummyIdentifier() {
    return dummyIdentifier;
  }
}
