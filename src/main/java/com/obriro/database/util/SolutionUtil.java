/*
 * Refreshes the solution tree of the project's view content and then updates the database model
 * subtrees found in it. It does nothing when there is no view content or no solution panel.
 */
package com.obriro.database.util;

import com.obriro.database.ui.treeview.DataSourcesViewNode;
import com.obriro.database.ui.treeview.DbStructureTreeUtil;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.ISolutionPanel;
import com.obriro.elements.service.view.ViewContent;
import com.obriro.elements.service.view.ViewService;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.Tree;

import org.jetbrains.annotations.NotNull;

public class SolutionUtil {

    private SolutionUtil() {
        //util
    }

    public static void refreshSolution(Project project) {
        ViewContent viewContent = ((ViewContent) ViewService.getInstance(project).getContent());
        if (viewContent == null) {
            return;
        }
        ISolutionPanel solutionPanel = viewContent.getSolutionPanel();
        if (solutionPanel != null) {
            solutionPanel.refresh();
            Tree tree = solutionPanel.tree();
            // The search for database model nodes runs only when the root is an ElementNode.
            if (tree.getModel().getRoot() instanceof ElementNode elementNode) {
                updateDbModelElementsFrom(elementNode);
            }
            if (!tree.isVisible()) {
                tree.setVisible(true);
            }
            // The root is made visible briefly so that row 0 is the root and can be expanded. It
            // is then hidden again, which leaves its children shown.
            if (!tree.isRootVisible()) {
                tree.setRootVisible(true);
            }
            if (!tree.isExpanded(0)) {
                tree.expandRow(0);
            }
            tree.setRootVisible(false);
        }
    }

    private static void updateDbModelElementsFrom(@NotNull ElementNode node) {
        // Recursion stops at the first model element node on each branch. That node's subtree is
        // updated by DbStructureTreeUtil rather than walked here.
        if (node instanceof DataSourcesViewNode.ModelElementNode modelElementNode) {
            DbStructureTreeUtil.updateSubtree(modelElementNode);
        } else {
            node.childrenList().forEach(SolutionUtil::updateDbModelElementsFrom);
        }
    }
}
