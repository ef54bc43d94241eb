// Stand-in for the IntelliJ Platform's ServiceViewActionUtils: the item selected in the Services view.
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.AnActionEvent;

public final class ServiceViewActionUtils {
  private ServiceViewActionUtils() {
  }

  public static <T> T getTarget(AnActionEvent e, Class<T> clazz) {
    Object selected = e.getData(ServiceViewManager.SELECTED_ITEM);
    return clazz.isInstance(selected) ? clazz.cast(selected) : null;
  }
}
