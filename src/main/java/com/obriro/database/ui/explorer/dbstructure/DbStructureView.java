/*
 * Explorer panel at the bottom position that shows a structure tree for the selected data-source
 * node. selected must be called with an accepted node before eTitle or eComponent, because both
 * dereference the stored selection, which is null until then. eComponent cuts the selection into a
 * root, builds a DbStructureTree over it and points both nodes at the new tree. The toolbar offers
 * the refresh, export and import model actions.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.ui.treeview.DbElementNode;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.explorer.AbstractExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.utils.Icons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

@SuppressWarnings("UnstableApiUsage")
public class DbStructureView extends AbstractExplorerElement {

    /**
     * Last node passed to selected. The cast there holds for nodes that passed accept, which
     * admits only DbElementNode.
     */
    private DbElementNode selected;

    @Override
    public String eTitle() {
        return selected.tab();
    }

    @Override
    public Icon eIcon() {
        return null;
    }

    @Override
    public JComponent eComponent() {
        // The local copy keeps the cut root and both setTree calls tied to one selection.
        var selected = this.selected;
        var root = selected.cut();
        var tree = new DbStructureTree(project, root);
        // Both the cut root and the original selected node are pointed at the new tree, so either
        // can reach the tree that displays it.
        root.setTree(tree);
        selected.setTree(tree);
        return tree;
    }

    @Override
    public boolean accept(ElementNode node) {
        return node instanceof DbElementNode;
    }

    @Override
    public void selected(ElementNode rp) {
        selected = (DbElementNode) rp;
    }

    @Override
    public int rating() {
        return 50;
    }

    @Override
    public ExplorerPosition position() {
        return ExplorerPosition.BOTTOM;
    }

    @ConfigTitle
    @Override
    public String title() {
        return "Data source view";
    }

    @Override
    public String tip() {
        return "Tree structure view, related to selected data source";
    }

    @ConfigIcon
    @Override
    public Icon icon() {
        return Icons.ANY;
    }

    @Override
    public List<AnAction> left() {
        // Actions are looked up by id on each call. An id with no registered action gives null,
        // which List.of rejects with a NullPointerException.
        return List.of(
                ActionManager.getInstance().getAction("DBExplorer.Refresh"),
                ActionManager.getInstance().getAction("DBExplorer.ExportModel"),
                ActionManager.getInstance().getAction("DBExplorer.ImportModel")
        );
    }
}
