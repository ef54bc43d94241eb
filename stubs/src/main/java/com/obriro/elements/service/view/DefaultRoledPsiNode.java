// Stand-in for the elements plugin's DefaultRoledPsiNode: a tree node of a roled PSI element.
package com.obriro.elements.service.view;

import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.ui.HandleElement;

import javax.swing.tree.DefaultMutableTreeNode;
import java.util.ArrayList;
import java.util.List;

public class DefaultRoledPsiNode extends DefaultMutableTreeNode implements RoledPsiNode {
  private final RoledPsiElement roled;

  public DefaultRoledPsiNode(RoledPsiElement roled) {
    super(roled);
    this.roled = roled;
  }

  @Override
  public RoledPsiElement getRoled() {
    return roled;
  }

  @Override
  public ElementNode getParent() {
    return (ElementNode) super.getParent();
  }

  @Override
  public boolean reset() {
    removeAllChildren();
    return true;
  }

  @Override
  public List<? extends ElementNode> childrenList() {
    List<ElementNode> list = new ArrayList<>();
    for (int i = 0; i < getChildCount(); i++) list.add((ElementNode) getChildAt(i));
    return list;
  }

  @Override
  public String title() {
    return roled.psi().getText();
  }

  public HandleElement appendix() {
    return null;
  }

  @Override
  public String toString() {
    return title();
  }
}
