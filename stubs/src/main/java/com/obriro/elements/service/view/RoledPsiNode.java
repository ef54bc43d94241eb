// Stand-in for the elements plugin's RoledPsiNode: a node showing a roled PSI element.
package com.obriro.elements.service.view;

import com.obriro.elements.psi.RoledPsiElement;

public interface RoledPsiNode extends ElementNode {
  RoledPsiElement getRoled();
}
