// Stand-in for the elements plugin's NodeUtils: opens a category node as a tab of the "Explorer" tool window.
package com.obriro.elements.utils;

import com.intellij.openapi.project.Project;
import com.obriro.elements.service.view.CategoryNode;

import javax.swing.JComponent;
import java.util.function.Consumer;

public final class NodeUtils {
  public static void exploreCategory(CategoryNode node, Project project, Consumer<JComponent> onOpened) {
  }
}
