/*
 * Data keys for passing selected tree paths and a model object through the action data context.
 */
package com.obriro.database.execution.ui;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

import javax.swing.tree.TreePath;

public interface ResultViewerKeys {

  DataKey<List<TreePath>> SELECTED_TREE_NODES = DataKey.create("ResultViewerKeys.SELECTED_TREE_NODES");
  DataKey<Object> MODEL = DataKey.create("ResultViewerKeys.MODEL");

}
