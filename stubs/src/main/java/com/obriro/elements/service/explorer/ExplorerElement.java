// Stand-in for the elements plugin's ExplorerElement: a view of the selected node in an Explorer tab.
package com.obriro.elements.service.explorer;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.obriro.elements.service.view.ElementNode;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;

public interface ExplorerElement {
  void setProject(Project project);

  String eTitle();

  Icon eIcon();

  JComponent eComponent();

  boolean accept(ElementNode node);

  void selected(ElementNode node);

  int rating();

  ExplorerPosition position();

  String title();

  String tip();

  Icon icon();

  default List<AnAction> left() {
    return List.of();
  }
}
