/*
 * Resolves model elements to their nodes in a data source's structure tree and refreshes loaded
 * subtrees. findModelNode turns the element into top-down family and item pairs with
 * buildPathToRoot and descends through findChildModelElement, resetting a parent and retrying once
 * when a child is missing. updateSubtree re-reads every already loaded level recursively.
 */
package com.obriro.database.ui.treeview;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicItem;
import com.obriro.database.model.basic.BasicRoot;
import com.obriro.elements.service.view.ElementNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbStructureTreeUtil {

    private DbStructureTreeUtil() {}

    /**
     * Each step finds the family under the current node, then the item under that family. On a
     * miss, the parent is reset and searched once more, and only a second miss returns null. An
     * empty path, as for a BasicRoot, yields the data source node itself, and a path ending on a
     * family yields that family's node.
     */
    @Nullable
    static DataSourcesViewNode.ModelElementNode findModelNode(@NotNull DataSourcesViewNode.DataSourceElementNode dataSourceNode, @NotNull BasicElement modelElement) {
        List<BasicItem> modelPathToParent = buildPathToRoot(modelElement);
        DataSourcesViewNode.ModelElementNode node = dataSourceNode;
        Iterator<BasicItem> items = modelPathToParent.iterator();
        while (items.hasNext()) {
            BasicItem family = items.next();
            DataSourcesViewNode.ModelElementNode familyNode = findChildModelElement(node, family);
            if (familyNode == null) {
                node.reset();
                familyNode = findChildModelElement(node, family);
                if (familyNode == null) {
                    return null;
                }
            }
            if (!items.hasNext()) {
                return familyNode;
            }
            BasicItem item = items.next();
            DataSourcesViewNode.ModelElementNode itemNode = findChildModelElement(familyNode, item);
            if (itemNode == null) {
                familyNode.reset();
                itemNode = findChildModelElement(familyNode, item);
                if (itemNode == null) {
                    return null;
                }
            }
            node = itemNode;
        }
        return node;
    }

    /**
     * Children match by object identity against their item or family, and the first match wins.
     */
    @Nullable
    private static DataSourcesViewNode.ModelElementNode findChildModelElement(@NotNull ElementNode node, @NotNull BasicItem item) {
        Enumeration<? extends TreeNode> en = node.children();
        while (en.hasMoreElements()) {
            if (en.nextElement() instanceof DataSourcesViewNode.ModelElementNode modelElementNode) {
                if (modelElementNode instanceof DataSourcesViewNode.ModelItemElementNode modelItemElementNode) {
                    if (modelItemElementNode.getDbItem() == item) {
                        return modelItemElementNode;
                    }
                }
                if (modelElementNode instanceof DataSourcesViewNode.ModelFamilyElementNode modelFamilyElementNode) {
                    if (modelFamilyElementNode.getDbFamily() == item) {
                        return modelFamilyElementNode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Produces element and parent-family pairs up to but excluding the BasicRoot, reversed into
     * top-down order.
     */
    @NotNull
    private static List<@NotNull BasicItem> buildPathToRoot(@Nullable BasicElement modelElement) {
        ArrayList<BasicItem> path = new ArrayList<>();
        BasicElement elem = modelElement;
        while (elem != null && !(elem instanceof BasicRoot)) {
            path.add(elem);
            path.add(elem.getParentFamily());
            elem = elem.getParent();
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Nodes whose children are null are skipped, so unloaded branches stay unloaded. Each child
     * must be a ModelElementNode, as the cast in the recursion requires.
     */
    public static void updateSubtree(@NotNull DataSourcesViewNode.ModelElementNode node) {
        if (node.children != null) {
            // update the content of already loaded sub-nodes.
            node.reset();
            node.update();
            // update recursively
            node.childrenList().forEach(child -> updateSubtree((DataSourcesViewNode.ModelElementNode) child));
        }
    }
}
