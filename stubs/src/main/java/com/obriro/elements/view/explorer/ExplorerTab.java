// Stand-in for the elements plugin's ExplorerTab: the content of an "Explorer" tool window tab for a category node:
// the BOTTOM explorer element (first component, with its toolbar) beside the TOOL elements accepting the selected node.
package com.obriro.elements.view.explorer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.obriro.elements.ext.explorer.structureview.StructureTree;
import com.obriro.elements.service.explorer.ExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.explorer.IAsyncRightTabComponent;
import com.obriro.elements.service.view.CategoryEvent;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.service.view.ElementNode;

import javax.swing.*;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ExplorerTab extends JPanel implements Disposable {
  private final CategoryNode node;
  private final List<ExplorerElement> elements;
  private final JComponent firstComponent;
  private final JTabbedPane tools = new JTabbedPane();

  public ExplorerTab(Project project, CategoryNode node, List<ExplorerElement> elements) {
    super(new BorderLayout());
    this.node = node;
    this.elements = new ArrayList<>(elements);
    this.elements.forEach(e -> e.setProject(project));
    this.elements.sort(Comparator.comparingInt(ExplorerElement::rating));
    ExplorerElement main = this.elements.stream()
      .filter(e -> e.position() == ExplorerPosition.BOTTOM && e.accept(node)).findFirst().orElseThrow();
    main.selected(node);
    firstComponent = main.eComponent();
    JPanel left = new JPanel(new BorderLayout());
    left.add(firstComponent, BorderLayout.CENTER);
    if (!main.left().isEmpty()) {
      ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("Explorer", new DefaultActionGroup(main.left()), true);
      toolbar.setTargetComponent(firstComponent);
      left.add(toolbar.getComponent(), BorderLayout.NORTH);
    }
    if (firstComponent instanceof StructureTree tree) {
      tree.tree().addTreeSelectionListener(e -> select(e.getPath().getLastPathComponent()));
    }
    // neither side asks for a width of its own: the pane starts halved, and the divider moves freely
    for (JComponent side : List.of(left, tools)) {
      side.setMinimumSize(new Dimension());
      side.setPreferredSize(new Dimension());
    }
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, tools);
    split.setResizeWeight(0.5);
    add(split, BorderLayout.CENTER);
  }

  public JComponent getFirstComponent() {
    return firstComponent;
  }

  /** Shows the TOOL elements that accept the node selected in the first component. */
  public void select(Object selected) {
    clearTools();
    if (!(selected instanceof ElementNode n)) return;
    for (ExplorerElement e : elements) {
      if (e.position() != ExplorerPosition.TOOL || !e.accept(n)) continue;
      try {
        e.selected(n);
        JComponent c = e.eComponent();
        tools.addTab(e.eTitle(), e.eIcon(), c);
        if (c instanceof IAsyncRightTabComponent a) a.setTabbed(tools, tools.getTabCount() - 1, e.eTitle());
      } catch (RuntimeException ex) {
        Logger.getInstance(ExplorerTab.class).warn("Explorer element failed: " + e.title(), ex);
      }
    }
  }

  private void clearTools() {
    for (Component c : tools.getComponents()) {
      if (c instanceof Disposable d) Disposer.dispose(d);
    }
    tools.removeAll();
  }

  @Override
  public void dispose() {
    clearTools();
    CategoryEvent event = new CategoryEvent(node, CategoryEvent.TYPE.EXPLORER_CLOSED);
    new ArrayList<>(node.categoryListeners()).forEach(l -> l.categoryProcessed(event));
  }
}
