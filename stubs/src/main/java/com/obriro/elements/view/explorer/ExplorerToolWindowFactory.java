// Stand-in for the elements plugin's "Explorer" tool window: a Solutions tree whose nodes come from the
// viewNodeProviders of plugin.xml; a double click on a category node opens it as an Explorer tab (NodeUtils).
package com.obriro.elements.view.explorer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.treeStructure.Tree;
import com.obriro.elements.service.view.*;
import com.obriro.elements.utils.NodeUtils;

import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.*;

public class ExplorerToolWindowFactory implements ToolWindowFactory {
  public static final ExtensionPointName<ViewNodeProvider> VIEW_NODE_PROVIDERS = new ExtensionPointName<>("com.obriro.elements.viewNodeProvider");

  @Override
  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    SolutionPanel panel = new SolutionPanel(project);
    ViewService.getInstance(project).setContent(new ViewContent(project, panel));
    panel.refresh();
    toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(panel, "Solutions", false));
  }

  /** The Solutions panel: its root's children are made by the view nodes accepting the root. */
  public static class SolutionPanel extends JPanel implements ISolutionPanel {
    private final Project project;
    private final Root root = new Root();
    private final Tree tree = new Tree(new DefaultTreeModel(root));

    public SolutionPanel(Project project) {
      super(new BorderLayout());
      this.project = project;
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.setCellRenderer(new ElementNodeRenderer());
      tree.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          TreePath path = tree.getPathForLocation(e.getX(), e.getY());
          if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof CategoryNode node) {
            NodeUtils.exploreCategory(node, project, null);
          }
        }
      });
      add(new JBScrollPane(tree), BorderLayout.CENTER);
    }

    @Override
    public Tree tree() {
      return tree;
    }

    @Override
    public void refresh() {
      root.children.clear();
      IViewContent content = ViewService.getInstance(project).getContent();
      for (ViewNodeProvider provider : VIEW_NODE_PROVIDERS.getExtensionList()) {
        for (ViewNode view : provider.getNodes()) {
          if (view instanceof AbstractViewNode a) a.setProject(project);
          if (!view.accept(root)) continue;
          for (ElementNode child : view.createChildren(root)) {
            child.setParent(root);
            child.content(content);
            root.children.add(child);
          }
        }
      }
      ((DefaultTreeModel) tree.getModel()).reload();
    }
  }

  static final class Root implements ISolutions {
    final List<ElementNode> children = new ArrayList<>();

    public ElementNode getParent() {
      return null;
    }

    public boolean reset() {
      return true;
    }

    public void setAllowsChildren(boolean allowsChildren) {
    }

    public boolean getAllowsChildren() {
      return true;
    }

    public List<? extends ElementNode> childrenList() {
      return children;
    }

    public String title() {
      return "Solutions";
    }

    public TreeNode getChildAt(int index) {
      return children.get(index);
    }

    public int getChildCount() {
      return children.size();
    }

    public int getIndex(TreeNode node) {
      return children.indexOf(node);
    }

    public boolean isLeaf() {
      return children.isEmpty();
    }

    public Enumeration<? extends TreeNode> children() {
      return Collections.enumeration(children);
    }
  }
}
