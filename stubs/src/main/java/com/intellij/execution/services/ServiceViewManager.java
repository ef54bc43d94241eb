// Stand-in for the IntelliJ Platform's ServiceViewManager: the project's Services view (tool window "Services", shown
// when plugin.xml registers a serviceViewContributor): a tree of the contributors' services, the selected one's content.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class ServiceViewManager {
  public static final String TOOL_WINDOW_ID = "Services";
  static final DataKey<Object> SELECTED_ITEM = DataKey.create("ServiceView.selectedItem");
  private static final Key<ServiceViewManager> KEY = Key.create("ServiceViewManager");
  @SuppressWarnings("rawtypes")
  private static final ExtensionPointName<ServiceViewContributor> EP = new ExtensionPointName<>("com.intellij.serviceViewContributor");

  private final Project project;
  private JSplitPane component;
  private ServiceViewTree tree;
  private final JPanel toolbar = new JPanel(new BorderLayout());
  private final JPanel content = new JPanel(new BorderLayout());
  private ServiceViewContributor<?> toolbarContributor;

  private ServiceViewManager(Project project) {
    this.project = project;
    project.getMessageBus().connect().subscribe(ServiceEventListener.TOPIC, event -> SwingUtilities.invokeLater(this::reload));
  }

  public static synchronized ServiceViewManager getInstance(Project project) {
    ServiceViewManager m = project.getUserData(KEY);
    if (m == null) project.putUserData(KEY, m = new ServiceViewManager(project));
    return m;
  }

  /** @return whether some plugin contributes to the Services view */
  public static boolean hasContributors() {
    return !EP.getExtensionList().isEmpty();
  }

  /** The view: toolbar and tree on the left, the selected item's content on the right. */
  public synchronized JComponent getComponent() {
    if (component == null) {
      tree = new ServiceViewTree();
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.setCellRenderer(new DefaultTreeCellRenderer() {
        @Override
        public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
          super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus);
          if (value instanceof Item item) {
            PresentationData p = item.presentation();
            setText(p.getPresentableText());
            setIcon(p.getIcon(exp));
            setToolTipText(p.getTooltip());
          }
          return this;
        }
      });
      tree.addTreeSelectionListener(e -> showSelected());
      JPanel left = new JPanel(new BorderLayout());
      left.add(toolbar, BorderLayout.NORTH);
      left.add(new JScrollPane(tree), BorderLayout.CENTER);
      component = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, content);
      component.setDividerLocation(250);
      reload();
    }
    return component;
  }

  /** Selects the item whose service (or node value) is the given one; shows the tool window if asked. */
  public void select(Object service, Class<?> contributorClass, boolean activate, boolean focus) {
    SwingUtilities.invokeLater(() -> {
      getComponent();
      Item item = find((DefaultMutableTreeNode) tree.getModel().getRoot(), service, contributorClass);
      if (item != null) {
        TreePath path = new TreePath(item.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
      }
      if (activate) {
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
        if (window != null) window.activate(null);
      }
      if (focus) tree.requestFocusInWindow();
    });
  }

  private static Item find(DefaultMutableTreeNode node, Object service, Class<?> contributorClass) {
    Enumeration<?> e = node.depthFirstEnumeration();
    while (e.hasMoreElements()) {
      if (e.nextElement() instanceof Item item && contributorClass.isInstance(item.contributor)
          && (Objects.equals(item.service, service) || item.service instanceof AbstractTreeNode<?> n && Objects.equals(n.getValue(), service))) {
        return item;
      }
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void reload() {
    if (tree == null) return;
    Object selected = tree.getSelectedItem();
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    for (ServiceViewContributor contributor : EP.getExtensionList()) {
      Item node = new Item(contributor, contributor);
      root.add(node);
      for (Object service : (List<?>) contributor.getServices(project)) add(node, contributor, service);
    }
    tree.setModel(new DefaultTreeModel(root));
    for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
    if (selected instanceof AbstractTreeNode<?> n) selected = n.getValue();
    Item item = selected == null ? null : find(root, selected, Object.class);
    if (item != null) tree.setSelectionPath(new TreePath(item.getPath()));
    else showSelected();
  }

  private void add(Item parent, ServiceViewContributor<?> contributor, Object service) {
    Item node = new Item(contributor, service);
    parent.add(node);
    if (service instanceof AbstractTreeNode<?> n) {
      for (AbstractTreeNode<?> child : n.getChildren()) {
        child.setParent(n);
        add(node, contributor, child);
      }
    }
  }

  private void showSelected() {
    Item item = tree.getLastSelectedPathComponent() instanceof Item i ? i : null;
    content.removeAll();
    JComponent c = item == null ? null : item.descriptor().getContentComponent();
    if (c != null) content.add(c, BorderLayout.CENTER);
    content.revalidate();
    content.repaint();
    ServiceViewContributor<?> contributor = item != null ? item.contributor
      : tree.getRowCount() > 0 && tree.getPathForRow(0).getLastPathComponent() instanceof Item first ? first.contributor : null;
    if (contributor != toolbarContributor) {
      toolbarContributor = contributor;
      toolbar.removeAll();
      ActionGroup group = contributor == null ? null : contributor.getViewDescriptor(project).getToolbarActions();
      if (group != null) {
        var actionToolbar = ActionManager.getInstance().createActionToolbar("ServiceViewToolbar", group, true);
        actionToolbar.setTargetComponent(tree);
        toolbar.add(actionToolbar.getComponent(), BorderLayout.CENTER);
      }
      toolbar.revalidate();
    }
  }

  private final class Item extends DefaultMutableTreeNode {
    final ServiceViewContributor<?> contributor;
    final Object service;

    Item(ServiceViewContributor<?> contributor, Object service) {
      super(service);
      this.contributor = contributor;
      this.service = service;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    ServiceViewDescriptor descriptor() {
      return service == contributor ? contributor.getViewDescriptor(project) : ((ServiceViewContributor) contributor).getServiceDescriptor(project, service);
    }

    PresentationData presentation() {
      if (service instanceof AbstractTreeNode<?> n) {
        n.update();
        return n.getPresentation();
      }
      return descriptor().getPresentation();
    }
  }

  /** The tree of the view; actions find the selected item through its data. */
  private static final class ServiceViewTree extends JTree implements UiDataProvider {
    Object getSelectedItem() {
      return getLastSelectedPathComponent() instanceof Item item ? item.service : null;
    }

    @Override
    public void uiDataSnapshot(DataSink sink) {
      sink.set(SELECTED_ITEM, getSelectedItem());
    }
  }
}
