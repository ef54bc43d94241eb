// Stand-in for the elements plugin's StructureTree: a panel with a tree of ElementNodes.
package com.obriro.elements.ext.explorer.structureview;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.Tree;
import com.obriro.elements.service.view.ElementNode;

import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;
import java.awt.BorderLayout;

public class StructureTree extends JPanel {
  protected final Project project;
  protected final ElementNode root;
  protected final Tree tree;

  public StructureTree(Project project, ElementNode root) {
    super(new BorderLayout());
    this.project = project;
    this.root = root;
    this.tree = new Tree(new DefaultTreeModel(root));
    tree.setCellRenderer(new com.obriro.elements.view.explorer.ElementNodeRenderer());
    add(new JBScrollPane(tree), BorderLayout.CENTER);
  }

  public Tree tree() {
    return tree;
  }

  public void reset() {
    root.reset();
    ((DefaultTreeModel) tree.getModel()).reload();
  }
}
