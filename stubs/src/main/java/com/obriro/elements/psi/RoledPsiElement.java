// Stand-in for the elements plugin's RoledPsiElement: a PSI element marked by a StackElement, with enrichments.
package com.obriro.elements.psi;

import com.intellij.psi.PsiElement;
import com.obriro.elements.service.stack.StackElement;

import java.util.HashMap;
import java.util.Map;

public class RoledPsiElement {
  private final PsiElement psi;
  private final StackElement<?> stack;
  private final Map<String, Object> enrichments = new HashMap<>();

  public RoledPsiElement(PsiElement psi, StackElement<?> stack) {
    this.psi = psi;
    this.stack = stack;
  }

  public PsiElement psi() {
    return psi;
  }

  public StackElement<?> stack() {
    return stack;
  }

  public Object getEnrichment(String key) {
    return enrichments.get(key);
  }

  public void setEnrichment(String key, Object value) {
    enrichments.put(key, value);
  }
}
