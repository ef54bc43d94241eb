// Stand-in for the elements plugin's ISolutionPanel: the Solutions tree.
package com.obriro.elements.service.view;

import com.intellij.ui.treeStructure.Tree;

public interface ISolutionPanel extends IViewPanel {
  Tree tree();

  void refresh();
}
