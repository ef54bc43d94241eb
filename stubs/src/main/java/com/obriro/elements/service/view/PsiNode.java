// Stand-in for the elements plugin's PsiNode: a node showing a PSI element.
package com.obriro.elements.service.view;

import com.intellij.psi.PsiElement;

public interface PsiNode extends ElementNode {
  PsiElement getPsi();
}
