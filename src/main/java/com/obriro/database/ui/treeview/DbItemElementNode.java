/*
 * Tree element that wraps one database item: it exposes the non-null BasicElement, its possibly
 * absent data source, and an optional action group that DbStructureTree adds to the right-click
 * menu when exactly this element is selected.
 */
package com.obriro.database.ui.treeview;

import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.elements.ext.explorer.structureview.StructureTree;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbItemElementNode extends ElementNode {
  @NotNull BasicElement getDbItem();

  @Nullable BasicDataSource getDataSource();

  @Nullable DefaultActionGroup getActions(@NotNull StructureTree structureTree);
}
