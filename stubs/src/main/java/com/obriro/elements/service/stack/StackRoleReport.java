// Stand-in for the elements plugin's StackRoleReport: the roled PSI elements found in a project, by role and element.
package com.obriro.elements.service.stack;

import com.intellij.psi.PsiElement;
import com.obriro.elements.psi.RoledPsiElement;

import java.util.*;

public class StackRoleReport {
  private final List<RoledPsiElement> elements = new ArrayList<>();

  public void add(RoledPsiElement element) {
    elements.add(element);
  }

  public List<RoledPsiElement> getByRole(String role) {
    return elements.stream().filter(e -> e.stack().role().equals(role)).toList();
  }

  public Set<RoledPsiElement> getByElement(PsiElement psi) {
    Set<RoledPsiElement> result = new LinkedHashSet<>();
    for (RoledPsiElement e : elements) if (e.psi() == psi) result.add(e);
    return result;
  }
}
