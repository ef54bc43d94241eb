// Stand-in for com.intellij.codeInsight.completion.CompletionResultSet: collects the lookup elements of a run.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public interface CompletionResultSet {
  void addElement(LookupElement element);

  /** @return a result set that matches the elements against the given prefix */
  CompletionResultSet withPrefixMatcher(String prefix);
}
