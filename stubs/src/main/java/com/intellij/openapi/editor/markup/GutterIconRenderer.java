// Stand-in for the IntelliJ Platform's GutterIconRenderer: an icon in the editor gutter with a tooltip and actions.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GutterIconRenderer {
  public enum Alignment {LEFT, RIGHT, CENTER}

  public abstract @NotNull Icon getIcon();

  public @Nullable String getTooltipText() {
    return null;
  }

  /** @return the actions of the icon's context menu */
  public @Nullable ActionGroup getPopupMenuActions() {
    return null;
  }

  /** @return the action run on a click of the icon */
  public @Nullable AnAction getClickAction() {
    return null;
  }

  public boolean isNavigateAction() {
    return false;
  }

  public @NotNull Alignment getAlignment() {
    return Alignment.CENTER;
  }

  @Override
  public abstract boolean equals(Object o);

  @Override
  public abstract int hashCode();
}
