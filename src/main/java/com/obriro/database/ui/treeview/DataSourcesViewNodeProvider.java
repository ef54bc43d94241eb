/*
 * Supplies one node, a new DataSourcesViewNode built on each getNodes call, in an immutable set.
 */
package com.obriro.database.ui.treeview;

import com.obriro.elements.service.view.ViewNode;
import com.obriro.elements.service.view.ViewNodeProvider;

import java.util.Set;

public class DataSourcesViewNodeProvider implements ViewNodeProvider {

   @Override
   public Set<ViewNode> getNodes() {
      return Set.of(new DataSourcesViewNode());
   }
}
