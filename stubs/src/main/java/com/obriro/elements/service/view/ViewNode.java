// Stand-in for the elements plugin's ViewNode: contributes child nodes to its views.
package com.obriro.elements.service.view;

import javax.swing.Icon;
import java.util.List;

public interface ViewNode {
  boolean accept(ElementNode parent);

  List<ElementNode> createChildren(ElementNode parent);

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

  default int priority() {
    return 0;
  }
}
