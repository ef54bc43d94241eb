// Stand-in for com.intellij.codeInsight.lookup.LookupElement: an item of the completion list.
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public abstract String getLookupString();
}
