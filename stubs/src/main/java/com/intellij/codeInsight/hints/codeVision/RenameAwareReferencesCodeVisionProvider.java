// Stand-in for the IntelliJ Platform's RenameAwareReferencesCodeVisionProvider (plugin.xml
// <codeInsight.daemonBoundCodeVisionProvider implementation=..>): a text lens (hint) above accepted elements.
package com.intellij.codeInsight.hints.codeVision;

import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

public abstract class RenameAwareReferencesCodeVisionProvider {
  public abstract boolean acceptsFile(PsiFile file);

  public abstract boolean acceptsElement(PsiElement element);

  /** @return the lens text of the element, null for none */
  public abstract String getHint(PsiElement element, PsiFile file);

  public abstract List<CodeVisionRelativeOrdering> getRelativeOrderings();

  public abstract String getId();
}
