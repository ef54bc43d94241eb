package com.obriro.database.toolWindow.popups.actions;

import com.intellij.database.DbmsSupport;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Add" of the Database tool window: one entry per DBMS the plugin supports.
 */
public class AddDataSourceActionGroup extends ActionGroup implements DumbAware {

  public AddDataSourceActionGroup() {
    getTemplatePresentation().setIcon(AllIcons.General.Add);
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return DbmsSupport.getSupportedDbTypes().stream()
        .map(AddDataSourceAction::new)
        .toArray(AnAction[]::new);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
