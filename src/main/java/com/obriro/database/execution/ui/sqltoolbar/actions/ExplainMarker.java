/*
 * Background action bound to one PSI element, whose text, description and icon come from the
 * database bundle; when run, it explains that element.
 */
package com.obriro.database.execution.ui.sqltoolbar.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ExplainMarker extends BackgroundAction {
  /**
   * The bundle is looked up once for the class and used only to build the label and description.
   */
  private static final DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;
  /**
   * The element is fixed when the action is created and passed unchanged to the helper.
   */
  private final PsiElement element;
  public ExplainMarker(@NotNull PsiElement element) {
    super(bundle.getMessage("action.ExplainMarker.text"),
      bundle.getMessage("action.ExplainMarker.description"),
      AllIcons.Actions.DependencyAnalyzer);
    this.element = element;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ExplainAnalyzeHelper.actionPerformed(e, element);
  }
}
