// Stand-in for com.intellij.codeInsight.lookup.LookupManager: the completion list shown for an editor.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Key;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class LookupManager {
  public static final Key<List<LookupElement>> ACTIVE_LOOKUP = Key.create("ActiveLookup");

  /** @return the items of the completion list shown in the editor, null when none is shown */
  public static @Nullable List<LookupElement> getActiveLookupItems(Editor editor) {
    return editor.getUserData(ACTIVE_LOOKUP);
  }
}
