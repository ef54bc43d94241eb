/*
 * Adds change flags plus a list of tree paths the command reports.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public interface HasPathCommand extends HasChangesCommand {
    List<@NotNull TreePath> getTreePaths();
}
