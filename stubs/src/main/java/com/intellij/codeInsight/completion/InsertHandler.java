// Stand-in for com.intellij.codeInsight.completion.InsertHandler: runs after a lookup element was inserted.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public interface InsertHandler<T extends LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
