// Stand-in for the elements plugin's StackElement: marks PSI elements of a kind with a role.
package com.obriro.elements.service.stack;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.obriro.elements.psi.RoledPsiElement;

import javax.swing.Icon;

public interface StackElement<T extends PsiElement> {
  String role();

  String title();

  String group();

  Icon icon();

  RoledPsiElement element(T psi);

  Class<T> markingClass();

  boolean checkElement();

  void setCheckElement(boolean check);

  void setProject(Project project);
}
