// Stand-in for the elements plugin's "Explorer" tool window: a Solutions tree whose nodes come from the
// viewNodeProviders of plugin.xml, and a node per role of the elements that the stackElementProviders mark in the
// project's files (scanned with the languageProviders); a double click on a category node opens it as an Explorer tab
// (NodeUtils), on a PSI node the file at its element.
package com.obriro.elements.view.explorer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.ContentFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.treeStructure.Tree;
import com.obriro.elements.ext.view.AbstractStructureNode;
import com.obriro.elements.ext.view.DefaultFrameElement;
import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.language.FileProcessor;
import com.obriro.elements.service.language.LanguageProvider;
import com.obriro.elements.service.stack.StackElement;
import com.obriro.elements.service.stack.StackElementProvider;
import com.obriro.elements.service.stack.StackRoleReport;
import com.obriro.elements.service.view.*;
import com.obriro.elements.utils.NodeUtils;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.*;

public class ExplorerToolWindowFactory implements ToolWindowFactory {
  public static final ExtensionPointName<ViewNodeProvider> VIEW_NODE_PROVIDERS = new ExtensionPointName<>("com.obriro.elements.viewNodeProvider");
  public static final ExtensionPointName<StackElementProvider> STACK_PROVIDERS = new ExtensionPointName<>("com.obriro.elements.stackElementProvider");
  public static final ExtensionPointName<LanguageProvider> LANGUAGE_PROVIDERS = new ExtensionPointName<>("com.obriro.elements.languageProvider");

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
          if (e.getClickCount() != 2 || path == null) return;
          if (path.getLastPathComponent() instanceof RoledPsiNode node) open(node.getRoled().psi());
          else if (path.getLastPathComponent() instanceof CategoryNode node) NodeUtils.exploreCategory(node, project, null);
        }
      });
      add(new JBScrollPane(tree), BorderLayout.CENTER);
    }

    @Override
    public Tree tree() {
      return tree;
    }

    /** Opens the element's file in an editor, the caret at the element. */
    private void open(PsiElement psi) {
      PsiFile file = psi.getContainingFile();
      for (FileEditor editor : FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true)) {
        if (editor instanceof TextEditor text && psi != file) text.getEditor().getCaretModel().moveToOffset(psi.getTextOffset());
      }
    }

    @Override
    public void refresh() {
      root.children.clear();
      IViewContent content = ViewService.getInstance(project).getContent();
      StackRoleReport report = scan(project);
      List<ViewNode> views = new ArrayList<>();
      VIEW_NODE_PROVIDERS.getExtensionList().forEach(p -> views.addAll(p.getNodes()));
      // a view node that a registered one extends (e.g. its "Explorer" variant) gives way to it
      views.removeIf(v -> views.stream().anyMatch(w -> w != v && v.getClass().isInstance(w)));
      for (ViewNode view : views) {
        if (view instanceof AbstractViewNode a) a.setProject(project);
        if (view instanceof DefaultFrameElement f) f.setReport(report);
        if (view instanceof AbstractStructureNode s) s.setReport(report);
        if (!view.accept(root)) continue;
        for (ElementNode child : view.createChildren(root)) {
          child.setParent(root);
          child.content(content);
          root.children.add(child);
        }
      }
      Map<String, StackElement<?>> roles = new LinkedHashMap<>();
      STACK_PROVIDERS.getExtensionList().forEach(p -> p.getElements().forEach(s -> roles.putIfAbsent(s.role(), s)));
      roles.forEach((role, stack) -> {
        RoleNode node = new RoleNode(root, role, stack.title());
        addChildren(node, views, content);
        if (node.getChildCount() > 0) root.children.add(node);
      });
      ((DefaultTreeModel) tree.getModel()).reload();
    }

    /** Adds the children that the view nodes accepting the node make, in the node's order, and theirs. */
    private static void addChildren(DefaultMutableTreeNode node, List<ViewNode> views, IViewContent content) {
      List<ElementNode> children = new ArrayList<>();
      for (ViewNode view : views) {
        if (view.accept((ElementNode) node)) children.addAll(view.createChildren((ElementNode) node));
      }
      Comparator<ElementNode> order = ((ElementNode) node).comparator();
      if (order != null) children.sort(order);
      for (ElementNode child : children) {
        node.add((DefaultMutableTreeNode) child);
        child.content(content);
        addChildren((DefaultMutableTreeNode) child, views, content);
      }
    }
  }

  /** The roled elements in the project's files: each registered language's files, marked by the stack elements. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static StackRoleReport scan(Project project) {
    List<StackElement> stacks = new ArrayList<>();
    STACK_PROVIDERS.getExtensionList().forEach(p -> stacks.addAll(p.getElements()));
    stacks.forEach(s -> s.setProject(project));
    StackRoleReport report = new StackRoleReport();
    for (LanguageProvider provider : LANGUAGE_PROVIDERS.getExtensionList()) {
      provider.getLanguages().forEach(language -> {
        FileProcessor processor = language.fileProcessor();
        List<VirtualFile> files = new ArrayList<>();
        processor.include(project).forEach(dir -> collect(dir, processor, processor.exclude(project), files));
        for (VirtualFile file : files) {
          for (PsiElement psi : processor.elements(file, PsiManager.getInstance(project))) {
            for (StackElement stack : stacks) {
              RoledPsiElement roled = stack.markingClass().isInstance(psi) ? stack.element(psi) : null;
              if (roled != null) report.add(roled);
            }
          }
        }
      });
    }
    return report;
  }

  private static void collect(VirtualFile file, FileProcessor processor, List<VirtualFile> exclude, List<VirtualFile> files) {
    if (exclude.contains(file)) return;
    if (!file.isDirectory()) {
      if (processor.accept(file)) files.add(file);
      return;
    }
    VirtualFile[] children = file.getChildren();
    Arrays.sort(children, Comparator.comparing(VirtualFile::getName));
    for (VirtualFile child : children) collect(child, processor, exclude, files);
  }

  /** A Solutions node of a role: the view nodes list its roled elements. */
  static final class RoleNode extends DefaultMutableTreeNode implements CategoryNode {
    private final ElementNode parent;
    private final String role;
    private final String title;
    private final Set<CategoryListener> listeners = new HashSet<>();

    RoleNode(ElementNode parent, String role, String title) {
      this.parent = parent;
      this.role = role;
      this.title = title;
    }

    public ElementNode getParent() {
      return parent;
    }

    public boolean reset() {
      return true;
    }

    public List<? extends ElementNode> childrenList() {
      return Collections.list(children()).stream().map(ElementNode.class::cast).toList();
    }

    public String title() {
      return title;
    }

    public CategoryNode cut() {
      return this;
    }

    public String getCategory() {
      return role;
    }

    public Set<CategoryListener> categoryListeners() {
      return listeners;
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
