// Stand-in for com.intellij.codeInsight.lookup.LookupElement: an item of the completion list.
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public abstract String getLookupString();

  /** Runs after the element was inserted. */
  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
  }
}
