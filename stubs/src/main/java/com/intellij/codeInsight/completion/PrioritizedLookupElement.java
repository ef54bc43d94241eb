// Stand-in for com.intellij.codeInsight.completion.PrioritizedLookupElement: a lookup element with a priority or group.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement delegate;
  private final double priority;
  private final int grouping;

  private PrioritizedLookupElement(LookupElement delegate, double priority, int grouping) {
    this.delegate = delegate;
    this.priority = priority;
    this.grouping = grouping;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    return new PrioritizedLookupElement(element, priority, 0);
  }

  public static LookupElement withGrouping(LookupElement element, int grouping) {
    return new PrioritizedLookupElement(element, 0, grouping);
  }

  @Override
  public String getLookupString() {
    return delegate.getLookupString();
  }

  @Override
  public void handleInsert(InsertionContext context) {
    delegate.handleInsert(context);
  }
}
