/*
 * Builds a tree of framework usages for one database element by asking every registered usage
 * provider for its category nodes and hanging them under a hidden root. Every node is expanded
 * once at construction time. Selecting a stack node later sends the editor to that node's PSI
 * element, and that navigation is posted to run later on the application's event queue. A private
 * renderer draws category and stack nodes with their own text and icon.
 */
package com.obriro.database.ui.explorer.frameworkusage;

import com.obriro.elements.ext.view.dbprovider.FrameworkUsageProvider;
import com.obriro.elements.service.stack.StackRoleReport;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.treeStructure.Tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.renderer.DefaultTreeRenderer;

public class FrameworkUsageTree extends JBPanel<FrameworkUsageTree> {

    private final Tree tree;

    public FrameworkUsageTree(Project project, StackRoleReport report, String databaseId, String databaseName,
                              String schemaName, String tableName, String columnName) {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
        var element = new FrameworkUsageProvider.DatabaseElement(databaseId, databaseName, schemaName, tableName, columnName);

        // With a null report no provider is asked, so the tree holds only its hidden root and the
        // panel shows nothing.
        if (report != null) {
            // If the extension point is not registered, this yields no providers, so the tree
            // stays empty instead of failing.
            FrameworkUsageProvider.EP_NAME.getExtensionsIfPointIsRegistered().forEach(p -> {
                List<FrameworkUsageProvider.CategoryNode> nodes = p.listUsages(project, element, report);
                // Each provider's category nodes become direct children of the root in the order
                // the provider returns them, keeping whatever subtrees they already carry.
                for (FrameworkUsageProvider.CategoryNode node : nodes) {
                    rootNode.add(node);
                }
            });
        }
        tree = new Tree(rootNode);
        // A toggle click count of zero stops clicks from expanding or collapsing nodes; selection
        // triggers navigation instead.
        tree.setToggleClickCount(0);
        tree.setCellRenderer(new FrameTreeRenderer());
        tree.setEditable(true);
        tree.setRootVisible(false);
        tree.addTreeSelectionListener(e -> {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
            // Only stack nodes navigate; selecting a category node does nothing beyond the
            // selection itself.
            if (node instanceof FrameworkUsageProvider.StackNode stackNode) {
                Runnable runnable = () -> {
                    PsiElement element1 = stackNode.getPsiElement();
                    if (element1 instanceof Navigatable navigatable) {
                        navigatable.navigate(true);
                    }
                };
                // Navigation is queued with invokeLater rather than run inside the selection
                // listener.
                ApplicationManager.getApplication().invokeLater(runnable);
            }
        });

        // Expansion starts at the root's path and recurses, so nested nodes are opened too, not
        // just the first level.
        TreePath path = new TreePath(rootNode);
        expandChildren(rootNode, path);

        setBorder(null);
        setLayout(new BorderLayout());
        add(tree, BorderLayout.CENTER);
    }

    /**
     * Expands the node at the given path, then recurses into each child with that child appended
     * to the path; the recursion goes as deep as the tree does.
     */
    private void expandChildren(TreeNode node, TreePath path) {
        tree.expandPath(path);

        Enumeration<? extends TreeNode> children = node.children();
        while (children.hasMoreElements()) {
            TreeNode child = children.nextElement();
            expandChildren(child, path.pathByAddingChild(child));
        }
    }

    private static class FrameTreeRenderer extends DefaultTreeRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // A fresh label is built on each call, and a node of any other type, such as the root,
            // renders as an empty label.
            JBLabel comp = new JBLabel();
            if (value instanceof FrameworkUsageProvider.CategoryNode cn) {
                comp.setText(cn.getCategory());
                comp.setIcon(cn.getIcon());
            } else if (value instanceof FrameworkUsageProvider.StackNode sn) {
                comp.setText(sn.getNodeText());
                comp.setIcon(sn.getIcon());
            }
            return comp;
        }
    }

}
