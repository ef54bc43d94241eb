// Stand-in for the elements plugin's CategoryNode: a node that opens as a tab ("category") of the Explorer tool window.
package com.obriro.elements.service.view;

import java.util.Set;

public interface CategoryNode extends ElementNode {
  CategoryNode cut();

  String getCategory();

  default String tab() {
    return getCategory();
  }

  Set<CategoryListener> categoryListeners();
}
