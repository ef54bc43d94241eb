/*
 * Base for this package's actions that tells the platform to run their update checks on a
 * background thread; subclasses supply actionPerformed and usually update.
 */
package com.obriro.database.execution.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.NlsActions;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BackgroundAction extends AnAction {

  public BackgroundAction() {
  }

  public BackgroundAction(@Nullable @NlsActions.ActionText String text, @Nullable @NlsActions.ActionDescription String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /**
   * BGT makes the platform call update on a background thread instead of the event dispatch
   * thread.
   */
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
