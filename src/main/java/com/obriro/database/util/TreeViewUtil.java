/*
 * Maps a selected tree node to the database model element it shows and the data source that holds
 * it. Nodes that carry a database item supply both directly. Role-bearing PSI nodes are resolved
 * through their table reference. Either half of the returned pair may be null.
 */
package com.obriro.database.util;

import com.obriro.database.api.elements.RoledPsiElementEnrichment;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.RoledPsiNode;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeViewUtil {

  private static final Logger LOG = Logger.getInstance(TreeViewUtil.class);

  private TreeViewUtil() {
  }

  public static @NotNull Pair<@Nullable BasicElement, @Nullable RawDataSource> resolveModelElement(@Nullable ElementNode currentNode) {
    BasicElement model = null;
    RawDataSource source = null;

    if (currentNode instanceof DbItemElementNode dbItemElementNode) {
      model = dbItemElementNode.getDbItem();
      source = dbItemElementNode.getDataSource();
    } else if (currentNode instanceof RoledPsiNode roledPsiNode) {
      PsiReference reference = RoledPsiElementEnrichment.getTableReference(roledPsiNode);
      // If there is no reference, or it resolves to something other than a database element, both
      // values stay null.
      if (reference != null) {
        PsiElement resolved = reference.resolve();
        if (resolved instanceof DbElement dbElement) {
          if (dbElement.getDelegate() instanceof BasicElement basicElement) {
            model = basicElement;
          }

          // The data source is taken even when the delegate is not a BasicElement, so the pair can
          // hold a source with no model.
          DbDataSource dbDataSource = dbElement.getDataSource();
          source = dbDataSource.getDelegateDataSource();
        }
      }
    } else if (currentNode != null) {
      LOG.warn(new IllegalArgumentException("Unsupported element selected: " + currentNode));
    }

    return new Pair<>(model, source);
  }

}
