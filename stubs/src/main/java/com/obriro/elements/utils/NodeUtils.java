// Stand-in for the elements plugin's NodeUtils: opens a category node as a tab of the "Explorer" tool window.
package com.obriro.elements.utils;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.obriro.elements.service.explorer.ExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.explorer.ExplorerProvider;
import com.obriro.elements.service.view.CategoryEvent;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.view.explorer.ExplorerTab;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class NodeUtils {
  /** The explorer providers of plugin.xml (the elements plugin's extension point). */
  public static final ExtensionPointName<ExplorerProvider> EXPLORER_PROVIDERS = new ExtensionPointName<>("com.obriro.elements.explorerProvider");

  /** Opens (or finds) the tab of the node's category, then gives its first component to onOpened; none if no explorer takes the node. */
  public static void exploreCategory(CategoryNode node, Project project, Consumer<JComponent> onOpened) {
    ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Explorer");
    if (window == null) return;
    ContentManager manager = window.getContentManager();
    Content content = null;
    for (Content c : manager.getContents()) {
      if (node.getCategory().equals(c.getTabName())) content = c;
    }
    if (content == null) {
      List<ExplorerElement> elements = new ArrayList<>();
      EXPLORER_PROVIDERS.getExtensionList().forEach(p -> elements.addAll(p.explorers()));
      if (elements.stream().noneMatch(e -> e.position() == ExplorerPosition.BOTTOM && e.accept(node))) return;
      CategoryEvent event = new CategoryEvent(node, CategoryEvent.TYPE.EXPLORER_WILL_BE_OPENED);
      new ArrayList<>(node.categoryListeners()).forEach(l -> l.categoryProcessed(event));
      content = ContentFactory.getInstance().createContent(new ExplorerTab(project, node, elements), node.tab(), false);
      content.setTabName(node.getCategory());
      manager.addContent(content);
    }
    manager.setSelectedContent(content);
    window.activate(null);
    if (onOpened != null) onOpened.accept(((ExplorerTab) content.getComponent()).getFirstComponent());
  }
}
