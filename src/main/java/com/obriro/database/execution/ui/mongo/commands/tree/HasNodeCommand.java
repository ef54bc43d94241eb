/*
 * Adds change flags plus a single non-null tree node the command reports.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public interface HasNodeCommand extends HasChangesCommand {
    @NotNull
    TreeNode getTreeNode();
}
