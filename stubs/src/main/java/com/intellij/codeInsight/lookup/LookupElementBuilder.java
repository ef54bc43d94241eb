// Stand-in for com.intellij.codeInsight.lookup.LookupElementBuilder: an immutable lookup element made by withXxx copies.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;

import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
  private final String lookupString;
  private final Icon icon;
  private final String typeText;
  private final InsertHandler<LookupElement> insertHandler;

  private LookupElementBuilder(String lookupString, Icon icon, String typeText, InsertHandler<LookupElement> insertHandler) {
    this.lookupString = lookupString;
    this.icon = icon;
    this.typeText = typeText;
    this.insertHandler = insertHandler;
  }

  public static LookupElementBuilder create(Object lookupObject) {
    return new LookupElementBuilder(String.valueOf(lookupObject), null, null, null);
  }

  public LookupElementBuilder withIcon(Icon icon) {
    return new LookupElementBuilder(lookupString, icon, typeText, insertHandler);
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return new LookupElementBuilder(lookupString, icon, typeText, insertHandler);
  }

  public LookupElementBuilder withInsertHandler(InsertHandler<LookupElement> insertHandler) {
    return new LookupElementBuilder(lookupString, icon, typeText, insertHandler);
  }

  @Override
  public String getLookupString() {
    return lookupString;
  }

  @Override
  public void handleInsert(com.intellij.codeInsight.completion.InsertionContext context) {
    if (insertHandler != null) insertHandler.handleInsert(context, this);
  }
}
