// Stand-in for the elements plugin's ElementNode: a node of its Solutions/Explorer trees.
package com.obriro.elements.service.view;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;
import java.util.Comparator;
import java.util.List;

public interface ElementNode extends TreeNode {
  @Override
  ElementNode getParent();

  default void setParent(ElementNode parent) {
  }

  default void content(IViewContent content) {
  }

  boolean reset();

  default void update() {
  }

  void setAllowsChildren(boolean allowsChildren);

  List<? extends ElementNode> childrenList();

  default ElementNode root() {
    ElementNode node = this;
    while (node.getParent() != null) node = node.getParent();
    return node;
  }

  String title();

  default String tip() {
    return "";
  }

  default Icon icon() {
    return null;
  }

  default String group() {
    return "All";
  }

  default Comparator<ElementNode> comparator() {
    return null;
  }
}
