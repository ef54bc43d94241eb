package com.obriro.database.util;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for actions.
 */
public final class ActionUtil {
  private ActionUtil() {
  }

  /**
   * @return a popup menu of the group whose actions get their data from the component
   */
  public static @NotNull ActionPopupMenu createActionPopupMenu(@NotNull JComponent component, @NotNull String place, @NotNull ActionGroup group) {
    ActionPopupMenu menu = ActionManager.getInstance().createActionPopupMenu(place, group);
    menu.setTargetComponent(component);
    return menu;
  }
}
