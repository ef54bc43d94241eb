/*
 * Declares the data keys through which the structure tree, its selected item node, its selected
 * range of item nodes and the selected element node reach actions via the IntelliJ data context.
 */
package com.obriro.database.ui.treeview;

import com.obriro.elements.service.view.ElementNode;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface StructureTreeViewKeys {
    DataKey<DbStructureTree> DB_STRUCTURE_TREE = DataKey.create("Database.DbStructureTree");
    DataKey<List<@NotNull DbItemElementNode>> DB_STRUCTURE_TREE_SELECTED_RANGE = DataKey.create("Database.DbStructureTree.SelectedRange");
    DataKey<DbItemElementNode> DB_STRUCTURE_TREE_SELECTED = DataKey.create("Database.DbStructureTree.Selected");
    DataKey<ElementNode> SELECTED_ELEMENT_NODE = DataKey.create("Database.ElementNode");
}
