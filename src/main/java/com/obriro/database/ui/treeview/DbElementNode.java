/*
 * Category node that backs a DbStructureTree: it narrows cut() to return its own type, keeps a
 * link to its tree, reloads its model on demand, and exposes a nullable data source and a non-null
 * model.
 */
package com.obriro.database.ui.treeview;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.elements.service.view.CategoryNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbElementNode extends CategoryNode {
  @Override
  DbElementNode cut();

  DbStructureTree getTree();

  void setTree(DbStructureTree treeElement);

  void reloadModel(boolean forceIntrospect);

  @Nullable BasicDataSource getDataSource();

  @NotNull BasicModel getModel();
}
